package io.nn.lpop;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/** Lists the device's storage roots and the folders inside a path, for the folder picker. */
public class StorageManager {

    private final Context context;

    public StorageManager(Context context) {
        this.context = context;
    }

    /** The primary storage and each other mounted volume. */
    public ArrayList<FolderItem> getRootFolders() {
        ArrayList<FolderItem> roots = new ArrayList<>();
        roots.add(new FolderItem(Environment.getExternalStorageDirectory()));
        for (File appDir : context.getExternalFilesDirs(null)) {
            if (appDir == null) continue;
            // an app folder is <volume>/Android/data/<package>/files: its volume is four levels up
            File volume = appDir.getParentFile().getParentFile().getParentFile().getParentFile();
            if (!volume.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                roots.add(new FolderItem(volume));
            }
        }
        return roots;
    }

    /** The entry back to the roots, then the folders (and files, if asked) of the path, by name. */
    public ArrayList<FolderItem> getFolders(String path, boolean includeFiles) {
        ArrayList<FolderItem> items = new ArrayList<>();
        items.add(new FolderItem("root", ".."));
        File[] children = new File(path).listFiles();
        if (children != null) {
            java.util.Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory() || includeFiles) items.add(new FolderItem(child));
            }
        }
        return items;
    }

    public static class FolderItem {

        private final String path;

        private final String name;

        FolderItem(File file) {
            this(file.getAbsolutePath(), file.getName());
        }

        FolderItem(String path, String name) {
            this.path = path;
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }
    }
}
