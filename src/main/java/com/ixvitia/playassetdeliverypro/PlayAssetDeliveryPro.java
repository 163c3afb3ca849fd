/*
 * Connects Play Asset Delivery to native code. It maps integer chunk numbers to asset pack names,
 * sends fetch, cancel, state, remove and confirmation-dialog requests through an AssetPackManager,
 * and reports each result or error to static native methods, with failures passed as code -100.
 * One state-update listener stays registered while at least one chunk is tracked in
 * mActiveDownloads and is unregistered when that set empties. Changes to the set and to the
 * listener flag happen together under mListenerLock. The constructor builds the listener and then
 * fetches chunk 1 at once.
 */
package com.ixvitia.playassetdeliverypro;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayAssetDeliveryPro {

    /**
     * Every request goes through this manager, obtained once for the activity passed to the
     * constructor.
     */
    private AssetPackManager mAssetPackManager;
    /**
     * The same listener object must be passed to both registerListener and unregisterListener, so
     * it is created once and kept here.
     */
    private AssetPackStateUpdateListener mAssetPackStateListener;
    private final Activity mGameActivity;

    /**
     * Holds the chunk numbers whose fetch is still running; as a set it never holds a chunk twice,
     * and an empty set means the listener can be released.
     */
    private final ConcurrentSkipListSet<Integer> mActiveDownloads = new ConcurrentSkipListSet<>();
    /**
     * True from registration until unregistration; compareAndSet in InstallAssetPack keeps the
     * listener from being registered twice.
     */
    private final AtomicBoolean mIsListenerActive = new AtomicBoolean(false);
    /**
     * Guards the set and the flag together, so that checking for an empty set and unregistering
     * cannot interleave with another call adding a chunk and registering.
     */
    private final Object mListenerLock = new Object();

    public PlayAssetDeliveryPro(Activity activity){
        mGameActivity = activity;
        mAssetPackManager = AssetPackManagerFactory.getInstance(mGameActivity);

        // Define the asset pack listener inline
        mAssetPackStateListener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState state) {
                // Turns the pack name back into the chunk number the request used, so native code
                // sees the same number.
                int chunkNumber = GetChunkNumber(state.name());
                // Every update, progress included, is forwarded; the path stays empty until
                // GetPakFilePath finds a location for status 4.
                CPPAssetPackOnInstall(chunkNumber, state, GetPakFilePath(state));

                // statuses 4, 5 and 6 end a download
                if(state.status() == 4 || state.status() == 5 || state.status() == 6) {
                    synchronized(mListenerLock) {
                        mActiveDownloads.remove(chunkNumber);

                        if(mActiveDownloads.isEmpty()) {
                            Log.d("PG", " - DEACTIVATING LISTENER - ");
                            mAssetPackManager.unregisterListener(mAssetPackStateListener);
                            mIsListenerActive.set(false);
                        }
                    }
                }
            }
        };

        //kickstart the download
        InstallAssetPack(1);
    }

    /**
     * Maps 0 to "obbassets", 1 to "fast_follow", and any other n to "on_demand_(n-1)"; for example
     * 3 gives "on_demand_2" and -1 gives "on_demand_-2".
     */
    private String GetAssetPackName(int Chunk)
    {
        switch(Chunk)
        {
            case 0:
                return "obbassets";
            case 1:
                return "fast_follow";
            default:
                return "on_demand_" + (Chunk - 1);
        }
    }

    /**
     * Reverses GetAssetPackName: "on_demand_2" splits into ["on", "demand", "2"], and tokens[2] +
     * 1 gives 3.
     */
    private int GetChunkNumber(String name)
    {
        switch(name)
        {
            case "obbassets":
                return 0;

            case "fast_follow":
                return 1;

            default:
                int chunk = 0;
                String[] tokens = name.split("_");
                // A name with fewer than three tokens gives 0. One whose third token is not
                // numeric stays at 2, and any tokens after the third are ignored.
                if(tokens.length > 2) {
                    chunk = 2;
                    try {
                        chunk =  Integer.parseInt(tokens[2]) + 1;
                    }
                    catch(Exception ignored){}
                }
                return chunk;
        }
    }

    public static native void CPPAssetPackOnInstall(int chunkNumber, AssetPackState details, String path);
    public static native void CPPAssetPackOnInstallError(int chunkNumber, int error, String message);

    public static native void CPPAssetPackStateError(int chunkNumber, int errorCode, String message);
    public static native void CPPAssetPackState(int chunkNumber, AssetPackState details, String path);

    public static native void CPPAssetPackOnRemove(int chunkNumber);
    public static native void CPPAssetPackOnRemoveError(int chunkNumber, int error, String message);

    /**
     * Returns "" unless state.status() is 4 and a location exists. For example, "on_demand_2" gives
     * "<location.assetsPath()>/on_demand_2.pak".
     */
    private String GetPakFilePath(AssetPackState state) {
        if(state.status() == 4) {
            AssetPackLocation location = mAssetPackManager.getPackLocation(state.name());
            if(location != null) {
                return location.assetsPath() + "/" + state.name() + ".pak";
            }
        }

        return "";
    }

    /**
     * Runs synchronously, because cancel returns the states directly; a finished pack is dropped
     * from tracking with the same rules the listener uses.
     */
    public AssetPackState CancelAssetPackInstallation(int chunkNumber)
    {
        String assetPackName = GetAssetPackName(chunkNumber);
        List<String> names = SingletonListHelper.singletonList(assetPackName);
        AssetPackStates states = mAssetPackManager.cancel(names);
        AssetPackState state = states.packStates().get(assetPackName);

        // For any other status the chunk stays tracked, so the listener keeps reporting it.
        if(state.status() == 4 || state.status() == 5 || state.status() == 6) {
            synchronized(mListenerLock) {
                mActiveDownloads.remove(chunkNumber);

                if(mActiveDownloads.isEmpty()) {
                    Log.d("PG", " - DEACTIVATING LISTENER - ");
                    mAssetPackManager.unregisterListener(mAssetPackStateListener);
                    mIsListenerActive.set(false);
                }
            }
        }

        return state;
    }

    /**
     * Works asynchronously and does not touch tracking or the listener; the result goes to
     * CPPAssetPackState, or to CPPAssetPackStateError with -100.
     */
    public void GetAssetPackState(int chunkNumber)
    {
        final String AssetPackName = GetAssetPackName(chunkNumber);
        Task<AssetPackStates> task = mAssetPackManager.getPackStates(SingletonListWrapper.singletonList(AssetPackName));
        // Add a listener to assign callbacks on completion.
        task.addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                // getResult throws RuntimeExecutionException when the task failed, so the catch
                // handles a failed query.
                try {
                    AssetPackState details = task.getResult().packStates().get(AssetPackName);
                    CPPAssetPackState(chunkNumber, details, GetPakFilePath(details));
                } catch (RuntimeExecutionException e) {
                    Log.e("PG", "Get Status operation failed with message: " + e.getMessage());
                    CPPAssetPackStateError(chunkNumber, -100, e.getMessage());
                }
            }
        });
    }

    /**
     * The chunk is tracked and the listener registered before fetch is called, so updates from
     * this fetch reach the listener. Calling again for a chunk already tracked skips that step but
     * still sends another fetch.
     */
    public void InstallAssetPack(final int chunkNumber)
    {
        synchronized(mListenerLock) {
            if(!mActiveDownloads.contains(chunkNumber)) {
                mActiveDownloads.add(chunkNumber);

                if(mIsListenerActive.compareAndSet(false, true)) {
                    Log.d("PG", " + ACTIVATING LISTENER + ");
                    mAssetPackManager.registerListener(mAssetPackStateListener);
                }
            }
        }

        final String AssetPackName = GetAssetPackName(chunkNumber);
        Task<AssetPackStates> task = mAssetPackManager.fetch(SingletonListUtil.singletonList(AssetPackName));

        // Add a listener to assign callbacks on completion.
        task.addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                try {
                    // The value is thrown away; reading it only raises the exception on failure,
                    // and progress arrives through the listener.
                    task.getResult().packStates().get(AssetPackName);
                    Log.d("PG", "Fetch operation completed...");
                } catch (RuntimeExecutionException e) {
                    Log.e("PG", "Fetch operation failed with message: " + e.getMessage());

                    // Removes the tracking added before the fetch, so a failed fetch does not keep
                    // the listener registered.
                    synchronized(mListenerLock) {
                        mActiveDownloads.remove(chunkNumber);

                        if(mActiveDownloads.isEmpty()) {
                            Log.d("PG", " - DEACTIVATING LISTENER - ");
                            mAssetPackManager.unregisterListener(mAssetPackStateListener);
                            mIsListenerActive.set(false);
                        }
                    }

                    CPPAssetPackOnInstallError(chunkNumber, -100, e.getMessage());
                }
            }
        });
    }

    /**
     * Works asynchronously and leaves tracking unchanged; success calls CPPAssetPackOnRemove and
     * failure calls CPPAssetPackOnRemoveError with -100.
     */
    public void RemoveAssetPack(final int chunkNumber)
    {
        String assetPackName = GetAssetPackName(chunkNumber);

        Task<Void> task = mAssetPackManager.removePack(assetPackName);
        task.addOnSuccessListener(i -> {
                    Log.d("PG", "Remove operation success...");
            CPPAssetPackOnRemove(chunkNumber);
                })
                .addOnFailureListener(e -> {
                    Log.d("PG", "Remove operation failed with error: " + e.getMessage());
            CPPAssetPackOnRemoveError(chunkNumber, -100, e.getMessage());
                });

    }

    public static native void CPPShowConfirmationDialogResult(int resultCodeOrError);
    /**
     * Passes the dialog's result code to native code, or -100 if the dialog task fails.
     */
    public void ShowConfirmationDialog() {
        mAssetPackManager.showConfirmationDialog(mGameActivity)
                .addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(Integer resultCode) {
                        CPPShowConfirmationDialogResult(resultCode);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("PG", "Show Confirmation Dialog failed with error: " + e.getMessage());
                        CPPShowConfirmationDialogResult(-100);
                    }
                });
    }
}
