// Stand-in for Google Play's asset delivery. The store is the folder named by the property
// assetpacks.store, a sub-folder a pack; a download copies one into <files dir>/assetpacks/<name>.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * A class with a public constructor, where Play Core's AssetPackManager is an interface.
 */
public class AssetPackManager {
    private final Context context;
    private final File store = new File(System.getProperty("assetpacks.store", "stubs/store"));
    private final Map<String, Integer> states = new ConcurrentHashMap<>();
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public Task<AssetPackStates> fetch(List<String> names) {
        if (!inStore(names)) {
            return notInStore(names);
        }
        for (String name : names) {
            set(name, 1);
            new Handler(Looper.getMainLooper()).post(() -> download(name, false));
        }
        return Tasks.forResult(states(names));
    }

    public AssetPackStates cancel(List<String> names) {
        for (String name : names) {
            if (!List.of(0, 4).contains(status(name))) {
                set(name, 6);
            }
        }
        return states(names);
    }

    public Task<AssetPackStates> getPackStates(List<String> names) {
        return inStore(names) ? Tasks.forResult(states(names)) : notInStore(names);
    }

    public Task<Integer> showConfirmationDialog(Activity activity) {
        List<String> waiting = states.keySet().stream().filter(name -> states.get(name) == 7).collect(Collectors.toList());
        if (waiting.isEmpty()) {
            return Tasks.forException(new IllegalStateException("No asset pack is waiting for Wi-Fi"));
        }
        TaskCompletionSource<Integer> result = new TaskCompletionSource<>();
        // Shows a plain AlertDialog, where Play Core shows its own confirmation screen.
        new AlertDialog.Builder(activity)
                .setMessage("Download the game's asset packs over mobile data?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    waiting.forEach(name -> download(name, true));
                    result.setResult(Activity.RESULT_OK);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.setResult(Activity.RESULT_CANCELED))
                .show();
        return result.getTask();
    }

    public AssetPackLocation getPackLocation(String name) {
        return installed(name).isDirectory() ? new AssetPackLocation(installed(name).getPath()) : null;
    }

    public Task<Void> removePack(String name) {
        if (!inStore(List.of(name))) {
            return notInStore(List.of(name));
        }
        File[] files = installed(name).listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        installed(name).delete();
        states.remove(name);
        return Tasks.forResult(null);
    }

    private void download(String name, boolean overMobileData) {
        if (!List.of(1, 7).contains(status(name))) {
            return;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Holds every pack at status 7 while Wi-Fi is off, whatever its size, whereas Play waits
        // for Wi-Fi only for larger downloads on mobile data.
        if (!overMobileData && !wifi.isWifiEnabled()) {
            set(name, 7);
            return;
        }
        set(name, 2);
        try {
            installed(name).mkdirs();
            for (File file : new File(store, name).listFiles()) {
                Files.copy(file.toPath(), new File(installed(name), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            set(name, 4);
        } catch (IOException e) {
            set(name, 5);
        }
    }

    private void set(String name, int status) {
        states.put(name, status);
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(new AssetPackState(name, status));
        }
    }

    private int status(String name) {
        return states.getOrDefault(name, installed(name).isDirectory() ? 4 : new File(store, name).isDirectory() ? 8 : 0);
    }

    private AssetPackStates states(List<String> names) {
        Map<String, AssetPackState> result = new HashMap<>();
        for (String name : names) {
            result.put(name, new AssetPackState(name, status(name)));
        }
        return new AssetPackStates(result);
    }

    private boolean inStore(List<String> names) {
        for (String name : names) {
            if (!new File(store, name).isDirectory()) {
                return false;
            }
        }
        return true;
    }

    private static <T> Task<T> notInStore(List<String> names) {
        // Fails with an IllegalArgumentException, where Play Core fails such tasks with an
        // AssetPackException that carries an error code.
        return Tasks.forException(new IllegalArgumentException("The store lacks " + names));
    }

    private File installed(String name) {
        return new File(context.getFilesDir(), "assetpacks/" + name);
    }
}
