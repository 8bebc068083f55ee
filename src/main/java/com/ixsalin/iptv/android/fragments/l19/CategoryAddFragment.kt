/*
 * Shows a side panel that lists the categories of one media type for one uid, read from
 * AppDatabase, and saves a category the user picks as selected. onCreate takes back the uid and
 * media type after recreation, onCreateDialog and onStart size and place the window, and
 * onViewCreated gets the activity's BrowserViewModel and then fills the grid on a BackgroundTask.
 * A click goes through onItemClick to saveMenu, which writes the MenuModel and then calls
 * refreshMenus on the view model. onProvideFragmentTransitions builds enter, shared element and
 * exit transitions from the uiStyle argument.
 */
package com.ixsalin.iptv.android.fragments.l19

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.leanback.transition.TransitionHelper
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.ViewModelProviders

import com.media.fouru.player.R
import com.ixsalin.iptv.android.database.AppDatabase
import com.ixsalin.iptv.android.models.BaseModel
import com.ixsalin.iptv.android.models.ConnectionInfoModel
import com.ixsalin.iptv.android.models.MenuModel
import com.ixsalin.iptv.android.utils.UtilMethods

import io.nn.lpop.BackgroundTask
import io.nn.lpop.BrowserViewModel
import io.nn.lpop.CategoryMenuAdapter
import io.nn.lpop.MediaType
import io.nn.lpop.ViewModelFactory

/**
 * The constructor's uid and mediaType choose which category table doInBackground queries and for
 * which owner, and onSaveInstanceState keeps those two values across recreation.
 */
@SuppressLint("RestrictedApi")
class CategoryAddFragment constructor(
    private var uid: Long,
    private var mediaType: MediaType?,
    private val connectionInfoModel: ConnectionInfoModel?
) : DialogFragment() {
    // The fragment manager rebuilds a shown panel with this one after the activity is recreated;
    // onCreate then takes the uid and media type back from the saved state.
    constructor() : this(-1, null, null)

    /**
     * Both are read from the fragment arguments in onCreate, only when arguments are set, and stay
     * null otherwise.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onCreate from requireContext, so the background tasks and the adapter built later in
     * the lifecycle always find it assigned.
     */
    lateinit var mContext: Context
    var gridView: VerticalGridView? = null
    var adapter: CategoryMenuAdapter? = null
    /**
     * Assigned in onViewCreated; saveMenu reads it in onPostExecute, so calling saveMenu before
     * the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var mBrowserViewModel: BrowserViewModel
    private var contextThemeWrapper: ContextThemeWrapper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
        // Saved state overrides the constructor values, which is what makes the no-argument
        // constructor (uid -1, mediaType null) query the right table again after recreation.
        if (savedInstanceState != null) {
            uid = savedInstanceState.getLong(ARG_UID)
            mediaType = savedInstanceState.getSerializable(ARG_MEDIA_TYPE) as MediaType?
        }
        if (arguments != null) {
            param1 = requireArguments().getString(ARG_PARAM1)
            param2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    /**
     * Writes under the same keys that onCreate reads, so the two methods must stay in step.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(ARG_UID, uid)
        outState.putSerializable(ARG_MEDIA_TYPE, mediaType)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before the dialog gets its content, which is why
        // this is done on the freshly built dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        val attributes = window!!.attributes
        attributes.windowAnimations = R.style.WindowsAnimation
        return dialog
    }

    /**
     * Read only in the fade style of onProvideFragmentTransitions, where 0 picks the fade plus
     * side-slide branch and any other value picks the bottom slide.
     */
    private var transitionType: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.e(TAG, "onCreateView: ")
        return inflater.inflate(
            R.layout.fragment_menu_add_remove,
            container,
            false
        )
    }

    override fun onStart() {
        super.onStart()
        Log.e(TAG, "onStart: called")
        // The dialog is null when the fragment is not being shown as a dialog, and then the window
        // is left as it is.
        val thisDialog = dialog
        if (thisDialog != null) {
            val width: Int =
                UtilMethods.getScreenWidth(getContext())
            // Width is 35 percent of the screen, with the multiply done first so integer math
            // keeps precision: a 1920 px screen gives 1920 * 35 / 100 = 672 px, at full height.
            thisDialog.window!!.setLayout(width * 35 / 100, WindowManager.LayoutParams.MATCH_PARENT)
            // With full height, END or BOTTOM pins the narrow panel to the end edge of the screen.
            thisDialog.window!!.setGravity(Gravity.END or Gravity.BOTTOM)
            val windowParams: WindowManager.LayoutParams =
                thisDialog.window!!.attributes
            // Half dims whatever lies behind the panel.
            windowParams.dimAmount = 0.5f
            thisDialog.window!!.attributes = windowParams
            thisDialog.window!!.setWindowAnimations(R.style.WindowsAnimation)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping the view model to the activity, not to this fragment, means refreshMenus in
        // saveMenu reaches the same instance that the activity's other screens get from the
        // provider.
        val activity = activity ?: throw Exception("Invalid Activity")
        mBrowserViewModel =
            ViewModelProviders.of(activity, ViewModelFactory.getInstance(activity))
                .get(BrowserViewModel::class.java)
        // Inside onViewCreated getView() returns the same view that was passed in.
        getView()?.findViewById<TextView>(R.id.txtToolbarTitle)?.text =
            mContext.resources.getString(R.string.select_category)
        gridView = view.findViewById(R.id.recycler_sf)
        gridView?.setNumColumns(1)
        gridView?.setHorizontalSpacing(10)
        gridView?.setVerticalSpacing(10)
        // Filled in doInBackground and wrapped in the adapter only in onPostExecute, after loading
        // ends.
        val menuList: ArrayList<BaseModel> = ArrayList()
        // Loads the categories of the media type in the background, then shows them in the grid
        object : BackgroundTask<Void, Void>() {

            override fun onPostExecute(v: Void?) {
                super.onPostExecute(v)
                val menuAdapter = CategoryMenuAdapter(
                    mContext,
                    menuList,
                    { _, position -> onItemClick(menuList[position], position)
                    })
                this@CategoryAddFragment.adapter = menuAdapter
                gridView?.adapter = this@CategoryAddFragment.adapter
            }

            override fun doInBackground(vararg params: Void?): Void? {
                // A null mediaType or any other value leaves menuList empty, so the grid gets an
                // adapter with no rows.
                when (mediaType) {
                    MediaType.CHANNEL -> {
                        menuList.addAll(AppDatabase.getInstance(mContext).getChannelCategoryMenus(uid))
                    }
                    MediaType.VOD -> {
                        val res = AppDatabase.getInstance(mContext).getVodCategoryMenus(uid)
                        menuList.addAll(res)
                    }
                    MediaType.SHOW -> {
                        menuList.addAll(AppDatabase.getInstance(mContext).getShowCategoryMenus(uid))
                    }
                    else -> {
                    }
                }
                return null
            }
        }.execute()
    }

    /**
     * Reads ARG_UI_STYLE from the arguments and falls back to UI_STYLE_ACTIVITY when there are no
     * arguments or no such key, for example with no arguments it yields 2.
     */
    val uiStyle: Int
        get() {
            val args = arguments
            return args?.getInt(
                ARG_UI_STYLE,
                UI_STYLE_ACTIVITY
            ) ?: UI_STYLE_ACTIVITY
        }

    /**
     * Returns -1 as a position that matches no row.
     */
    fun getNoPosition(): Int {
        return -1
    }

    // Sets the enter, shared element and exit transitions for the current UI style
    fun onProvideFragmentTransitions() {

        Log.e(TAG, "onProvideFragmentTransitions: .......1")
        Log.e(TAG, "onProvideFragmentTransitions: .......2")
        var showTransition: Any
        var additionalContentOutTransition: Any
        // The when has no else, so a uiStyle outside 0 to 2 changes neither the enter nor the
        // shared element transition, though the exit transition below is still set.
        when (uiStyle) {
            UI_STYLE_SLIDE -> {
                Log.e(TAG, "onProvideFragmentTransitions: .......3")
                showTransition = TransitionHelper.createFadeAndShortSlide(Gravity.END)
                // Passing true keeps the background views out of the fade and slide, so only the
                // content moves.
                TransitionHelper.exclude(
                    showTransition,
                    R.id.guidedstep_background,
                    true
                )
                TransitionHelper.exclude(
                    showTransition,
                    R.id.guidedactions_sub_list_background,
                    true
                )
                enterTransition = showTransition
                additionalContentOutTransition = TransitionHelper.createFadeTransition(TransitionHelper.FADE_IN or TransitionHelper.FADE_OUT)
                TransitionHelper.include(
                    additionalContentOutTransition,
                    R.id.guidedactions_sub_list_background
                )
                // The shared element transition runs the sub-list background fade together with a
                // bounds change, since createTransitionSet(false) does not play its children in
                // sequence.
                val itemsToShowTransition: Any = TransitionHelper.createChangeBounds(false)
                val itemsOutTransition: Any = TransitionHelper.createTransitionSet(false)
                TransitionHelper.addTransition(
                    itemsOutTransition, additionalContentOutTransition
                )
                TransitionHelper.addTransition(itemsOutTransition, itemsToShowTransition)
                sharedElementEnterTransition = itemsOutTransition
            }
            UI_STYLE_FADE -> {
                Log.e(TAG, "onProvideFragmentTransitions: .......4")
                if (transitionType == 0) {
                    Log.e(TAG, "onProvideFragmentTransitions: .......5")
                    showTransition = TransitionHelper.createFadeTransition(TransitionHelper.FADE_IN or TransitionHelper.FADE_OUT)
                    TransitionHelper.include(
                        showTransition,
                        R.id.guidedstep_background
                    )

                    // START or END lets the content and action roots slide in from either side
                    // while the background only fades.
                    additionalContentOutTransition = TransitionHelper.createFadeAndShortSlide(Gravity.START or Gravity.END)
                    TransitionHelper.include(
                        additionalContentOutTransition,
                        R.id.content_fragment
                    )
                    TransitionHelper.include(
                        additionalContentOutTransition,
                        R.id.action_fragment_root
                    )

                    val sharedEnterTransaction: Any = TransitionHelper.createTransitionSet(false)
                    TransitionHelper.addTransition(
                        sharedEnterTransaction, showTransition
                    )
                    TransitionHelper.addTransition(
                        sharedEnterTransaction, additionalContentOutTransition
                    )
                    enterTransition = sharedEnterTransaction

                } else {
                    Log.e(TAG, "onProvideFragmentTransitions: .......6")
                    showTransition = TransitionHelper.createFadeAndShortSlide(Gravity.BOTTOM)
                    TransitionHelper.include(
                        showTransition,
                        R.id.guidedstep_background_view_root
                    )
                    val sharedEnterTransaction: Any = TransitionHelper.createTransitionSet(false)
                    TransitionHelper.addTransition(
                        sharedEnterTransaction, showTransition
                    )
                    enterTransition = sharedEnterTransaction
                }
                // The fade style clears any shared element transition an earlier call may have
                // set.
                sharedElementEnterTransition = null
            }
            UI_STYLE_ACTIVITY -> {
                Log.e(TAG, "onProvideFragmentTransitions: .......7")
                enterTransition = null
                sharedElementEnterTransition = null
            }
        }
        // The exit transition is the same for every style: a fade and short slide toward the start
        // edge, again leaving the backgrounds in place.
        showTransition = TransitionHelper.createFadeAndShortSlide(Gravity.START)
        TransitionHelper.exclude(
            showTransition,
            R.id.guidedstep_background,
            true
        )
        TransitionHelper.exclude(
            showTransition,
            R.id.guidedactions_sub_list_background,
            true
        )
        exitTransition = showTransition
        Log.e(TAG, "onProvideFragmentTransitions: .......8")

    }

    /**
     * The refresh runs in onPostExecute, after insertOrUpdateMenu has finished, so observers of
     * the view model read the stored row and not the old one.
     */
    fun saveMenu(menuModel: MenuModel) {
        object : BackgroundTask<Void, Void>() {
            override fun onPostExecute(v: Void?) {
                super.onPostExecute(v)
                mBrowserViewModel.refreshMenus()
            }

            override fun doInBackground(vararg params: Void?): Void? {
                AppDatabase.getInstance(mContext).insertOrUpdateMenu(menuModel)
                return null
            }
        }.execute()
    }

    /**
     * The background step does no work, so the click handling all happens in onPostExecute.
     */
    private fun onItemClick(model: BaseModel, position: Int) {
        object : BackgroundTask<Void, Void>() {
            override fun onPostExecute(v: Void?) {
                super.onPostExecute(v)
                // Only MenuModel rows can be saved, and the flag is only ever set to true here, so
                // clicking a row again saves it again with the same value.
                if (model is MenuModel) {
                    model.isSelected = true
                    saveMenu(model)
                }
                // Redraws the clicked row at once, before the database write in saveMenu has
                // completed.
                adapter?.notifyItemChanged(position)
            }

            override fun doInBackground(vararg params: Void?): Void? {
                return null
            }
        }.execute()
    }

    companion object {
        /**
         * Values that uiStyle returns and that onProvideFragmentTransitions matches on, with 2
         * also serving as the default.
         */
        const val UI_STYLE_ACTIVITY: Int = 2
        const val UI_STYLE_FADE: Int = 1
        const val UI_STYLE_SLIDE: Int = 0
        const val TAG: String = "CategoryAddFragment"
        const val ARG_UI_STYLE: String = "uiStyle"
        const val ARG_PARAM1: String = "param1"
        const val ARG_PARAM2: String = "param2"
        /**
         * Keys shared by onSaveInstanceState and onCreate for the uid and the media type.
         */
        const val ARG_UID: String = "uid"
        const val ARG_MEDIA_TYPE: String = "mediaType"
    }
}
