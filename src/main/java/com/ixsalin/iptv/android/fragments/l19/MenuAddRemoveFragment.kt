/*
 * Shows a dialog panel docked at the end edge of the screen, sized to 35% of the screen width, for
 * choosing menus to add or remove. onCreate reads the factory arguments and caches the context,
 * onStart sizes the window, and onViewCreated binds the activity-scoped BrowserViewModel and
 * starts MenuLoadTask on an empty list that is handed to it together with this fragment. saveMenu
 * writes one MenuModel in a BackgroundTask and then asks the shared view model to refresh its
 * menus. configureTransitions picks enter transitions from the uiStyle argument and always sets
 * the same exit transition.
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
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.leanback.transition.TransitionHelper
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.ViewModelProviders

import com.media.fouru.player.R
import com.ixsalin.iptv.android.database.AppDatabase
import com.ixsalin.iptv.android.models.MenuModel
import com.ixsalin.iptv.android.utils.UtilMethods

import io.nn.lpop.BackgroundTask
import io.nn.lpop.BrowserViewModel
import io.nn.lpop.StateHolder
import io.nn.lpop.ViewModelFactory

@SuppressLint("RestrictedApi")
class MenuAddRemoveFragment : DialogFragment() {

    // declare class level variable
    var recyclerView: VerticalGridView? = null
    /**
     * Assigned only in onViewCreated, so saveMenu's refresh step throws if the view has not been
     * created yet.
     */
    private lateinit var mBrowserViewModel: BrowserViewModel
    /**
     * Set in onCreate and read later by saveMenu's background write.
     */
    lateinit var mContext: Context

    private var param1: String? = null
    private var param2: String? = null
    private var themedContext: ContextThemeWrapper? = null
    var stateHolder: StateHolder? = null
    /**
     * In the UI_STYLE_FADE branch, 0 selects the fade-plus-side-slide enter set and any other
     * value selects the bottom pop-up.
     */
    private var transitionType: Int = 0


    val invalidIndex: Int
        get() = -1


    val uiStyle: Int
        get() {
            val arguments: Bundle? = this.arguments
            // Both a missing arguments bundle and a missing ARG_UI_STYLE key fall back to
            // UI_STYLE_ACTIVITY. newInstance never stores ARG_UI_STYLE, so an instance built only
            // through it reports UI_STYLE_ACTIVITY.
            return arguments?.getInt(ARG_UI_STYLE, UI_STYLE_ACTIVITY) ?: UI_STYLE_ACTIVITY
        }

    /**
     * Reads back the two strings stored by newInstance; both stay null when the fragment was
     * created without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Drops the title bar before the content is set and attaches the window animation style;
     * onStart applies that style again.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.WindowsAnimation
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.e(TAG, "onCreateView: ")
        return inflater.inflate(R.layout.fragment_menu_add_remove, container, false)
    }

    override fun onStart() {
        super.onStart()
        Log.e(TAG, "onStart: called")
        val dialog = dialog
        if (dialog != null) {
            // Integer math multiplies before dividing, so a 1920-pixel-wide screen gives 1920 * 35
            // / 100 = 672 pixels.
            val width = UtilMethods.getScreenWidth(context) * 35 / 100
            dialog.window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
            // With full height and end-plus-bottom gravity, the dialog fills the end edge as a
            // side panel.
            dialog.window!!.setGravity(Gravity.END or Gravity.BOTTOM)
            val window = dialog.window
            val wlp = window!!.attributes
            // 0.5 dims the content behind the dialog to half strength.
            wlp.dimAmount = 0.5f
            window.attributes = wlp
            window.setWindowAnimations(R.style.WindowsAnimation)
        }
    }

    /**
     * Both branches that lack a host activity throw, so this fragment cannot show without one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        var menuloadTask: MenuLoadTask? = null
        val allMenuList: ArrayList<MenuModel?>
        if (activity != null) {

            // The provider is keyed on the activity, so this fragment gets the same
            // BrowserViewModel instance as other users of that activity and factory.
            val mViewModelFactory = ViewModelFactory.getInstance(activity)
            val viewModel = ViewModelProviders.of(
                activity, mViewModelFactory
            )[BrowserViewModel::class.java]
            if (viewModel != null) {
                mBrowserViewModel = viewModel

            } else throw Exception("Invalid Activity")
            // Inside onViewCreated, requireView() returns the same view that was passed in.
            requireView().findViewById<TextView>(R.id.txtToolbarTitle)?.text =
                mContext.resources.getString(
                    R.string.select_menu
                )
            this.recyclerView = view.findViewById(R.id.recycler_sf)
            // One column with 10-pixel spacing turns the grid into a single vertical list.
            recyclerView?.setNumColumns(1)
            recyclerView?.setHorizontalSpacing(10)
            recyclerView?.setVerticalSpacing(10)
            allMenuList = ArrayList()
            // The list starts empty and is handed to the task along with this fragment.
            menuloadTask = MenuLoadTask(allMenuList, this)
            menuloadTask.execute()

        } else throw Exception("Invalid Activity")

    }

    /**
     * Saves the menu in the database in the background, then refreshes the view model.
     */
    fun saveMenu(menu: MenuModel) {
        object : BackgroundTask<Void, Void>() {

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                mBrowserViewModel.refreshMenus()
            }

            /**
             * Runs the insert-or-update with the context cached in onCreate; the refresh in
             * onPostExecute relies on mBrowserViewModel having been set by onViewCreated.
             */
            override fun doInBackground(vararg params: Void): Void? {
                AppDatabase.getInstance(mContext)
                    .insertOrUpdateMenu(menu)
                return null
            }

        }.execute()
    }

    /**
     * uiStyle chooses the enter transitions, and any value other than the three styles leaves them
     * untouched.
     */
    fun configureTransitions() {

        Log.e(TAG, "onProvideFragmentTransitions: .......1")
        Log.e(TAG, "onProvideFragmentTransitions: .......2")
        // Create different transitions based on the UI style we're using.
        when (this.uiStyle) {
            UI_STYLE_SLIDE -> {

                Log.e(TAG, "onProvideFragmentTransitions: .......3")
                // Enter slide comes from the end edge; the two background ids are excluded so only
                // the other content moves.
                val buttonSlide: Any = TransitionHelper.createFadeAndShortSlide(Gravity.END)
                TransitionHelper.exclude(buttonSlide, R.id.guidedstep_background, true)
                TransitionHelper.exclude(
                    buttonSlide,
                    R.id.guidedactions_sub_list_background,
                    true
                )
                setEnterTransition(buttonSlide)

                // Shared-element enter combines a fade limited to the sub-list background with
                // bounds changes.
                val subListSlideAndContainerPush: Any =
                    TransitionHelper.createFadeTransition(TransitionHelper.FADE_IN or TransitionHelper.FADE_OUT)
                TransitionHelper.include(
                    subListSlideAndContainerPush,
                    R.id.guidedactions_sub_list_background
                )
                val subListChildrenFade: Any =
                    TransitionHelper.createChangeBounds(false)
                // false builds a set whose children run together rather than one after another.
                val subListPushAndFadeIn: Any =
                    TransitionHelper.createTransitionSet(false)
                TransitionHelper.addTransition(subListPushAndFadeIn, subListSlideAndContainerPush)
                TransitionHelper.addTransition(subListPushAndFadeIn, subListChildrenFade)
                setSharedElementEnterTransition(subListPushAndFadeIn)
            }

            UI_STYLE_FADE -> {
                Log.e(TAG, "onProvideFragmentTransitions: .......4")
                if (this.transitionType == 0) {
                    Log.e(TAG, "onProvideFragmentTransitions: .......5")
                    val selectorSlideOut: Any =
                        TransitionHelper.createFadeTransition(TransitionHelper.FADE_IN or TransitionHelper.FADE_OUT)
                    TransitionHelper.include(selectorSlideOut, R.id.guidedstep_background)

                    // Combines end and start gravity for the slide applied to the content and
                    // action roots.
                    val buttonSlideIn: Any = TransitionHelper.createFadeAndShortSlide(Gravity.END or Gravity.START)
                    TransitionHelper.include(buttonSlideIn, R.id.content_fragment)
                    TransitionHelper.include(buttonSlideIn, R.id.action_fragment_root)

                    // They start/end together
                    val enterTransitionSet: Any =
                        TransitionHelper.createTransitionSet(false)
                    TransitionHelper.addTransition(enterTransitionSet, selectorSlideOut)
                    TransitionHelper.addTransition(enterTransitionSet, buttonSlideIn)
                    setEnterTransition(enterTransitionSet)
                } else {
                    Log.e(TAG, "onProvideFragmentTransitions: .......6")
                    // Alternative enter for a nonzero transitionType: a fade-and-slide from the
                    // bottom limited to the background view root.
                    val selectionPopUp: Any =
                        TransitionHelper.createFadeAndShortSlide(Gravity.BOTTOM)
                    TransitionHelper.include(selectionPopUp, R.id.guidedstep_background_view_root)

                    val enterTransitionSet: Any =
                        TransitionHelper.createTransitionSet(false)
                    TransitionHelper.addTransition(enterTransitionSet, selectionPopUp)
                    setEnterTransition(enterTransitionSet)
                }
                // Both UI_STYLE_FADE branches clear the shared-element enter transition.
                setSharedElementEnterTransition(null)
            }

            UI_STYLE_ACTIVITY -> {
                // No enter or shared element enter transition for this style
                Log.e(TAG, "onProvideFragmentTransitions: .......7")
                setEnterTransition(null)
                setSharedElementEnterTransition(null)
            }

            else -> {}
        }


        // Disappear out to the start
        val buttonSlideOut: Any = TransitionHelper.createFadeAndShortSlide(Gravity.START)
        TransitionHelper.exclude(buttonSlideOut, R.id.guidedstep_background, true)
        TransitionHelper.exclude(buttonSlideOut, R.id.guidedactions_sub_list_background, true)
        setExitTransition(buttonSlideOut)
        Log.e(TAG, "onProvideFragmentTransitions: .......8")
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "MenuAddRemoveFragment"

        // the fragment initialization parameters
        const val ARG_PARAM1 = "param1"
        const val ARG_PARAM2 = "param2"

        /**
         * Argument key for the UI style
         */
        const val ARG_UI_STYLE = "uiStyle"

        /**
         * The three style values select the branches of configureTransitions; uiStyle falls back
         * to UI_STYLE_ACTIVITY.
         */
        const val UI_STYLE_SLIDE = 0

        const val UI_STYLE_FADE = 1

        const val UI_STYLE_ACTIVITY = 2

        /**
         * Stores both strings under ARG_PARAM1 and ARG_PARAM2, which onCreate reads back; null
         * values are stored as null and come back as null.
         */
        fun newInstance(param1: String?, param2: String?): MenuAddRemoveFragment {
            val fragment = MenuAddRemoveFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
