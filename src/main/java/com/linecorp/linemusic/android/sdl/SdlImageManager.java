/*
 * Gets images onto the connected SDL head unit and maps each image to the file name the head unit
 * knows it by. preparePresetImages lists the files already on the device and uploads the bundled
 * preset drawables one at a time, skipping any that are present. prepareImageSet and prepareImage
 * take image names, download the images that are not yet cached, upload them as hashed "CI…"
 * names, and report the mapping. Each file travels through ImageDataAccess, which reads the bytes,
 * and then SdlProxyAccess, which writes them. The two name sets are shared by all tasks and are
 * reset by each successful file listing.
 */
package com.linecorp.linemusic.android.sdl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.OnProduce;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.sdl.io.ImageDataAccess;
import com.linecorp.linemusic.android.sdl.io.ImageDataParam;
import com.linecorp.linemusic.android.sdl.io.SdlListFilesParam;
import com.linecorp.linemusic.android.sdl.io.SdlProxyAccess;
import com.linecorp.linemusic.android.sdl.io.SdlPutFileParam;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.velrario.proxy.RPCResponse;
import com.velrario.proxy.rpc.Image;
import com.velrario.proxy.rpc.ListFilesResponse;
import com.velrario.proxy.rpc.PutFileResponse;
import com.velrario.proxy.rpc.enums.FileType;
import com.velrario.proxy.rpc.enums.ImageType;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton: createInstance must run before getsInstance returns anything but null.
 */
public class SdlImageManager {

	private static final String TAG = SdlImageManager.class.getSimpleName();

    public interface PresetImagePrepareListener {
        void onPresetImagePrepared(boolean success);
    }

    /**
     * Lets one object both start a write and continue its own sequence when the write finishes.
     */
    interface FileWriteCallback {
        void onFileWritten(boolean success);
    }

    /**
     * The map keys are the requested image names and the values are their SDL file names.
     */
    public interface ImageSetPrepareListener {
        void onImageSetPrepared(Map<String, String> sdlFilenames);
    }

    public interface ImagePrepareListener {
        void onImagePrepared(String sdlFilename);
    }

	public static final int ALBUM_COVER_IMAGE_SIZE_PX = 185;
	public static final int CHOICE_IMAGE_SIZE_PX = 70;

	// ---------------------------------------------------------------------------------------------

    /**
     * 가능한 한 PresetImage.values() 로만 처리하도록 만들자
     */
	public enum PresetImage {
		APP_ICON                (R.drawable.sdl_app_icon, "appIcon"),
		MENUITEM_RANKING        (R.drawable.sdl_menu_top_100, "miRank"),
        MENUITEM_NEW_RELEASES   (R.drawable.sdl_menu_new_songs,"miNew"),
		MENUITEM_PLAYLIST_PICKS (R.drawable.sdl_menu_playlist_picks, "miPlist"),
		MENUITEM_TIMELY_THEME   (R.drawable.sdl_menu_timely_theme, "miTThem"),
		MENUITEM_DOWNLOADED     (R.drawable.sdl_menu_downloaded_music, "miDown"),
		MENUITEM_MY_PLAYLISTS   (R.drawable.sdl_menu_my_playlists, "miMpl"),
		MENUITEM_FAVORITE_SONGS (R.drawable.sdl_menu_favorite_songs, "miFav"),
        MENUITEM_LOCAL_MUSIC    (R.drawable.sdl_menu_local_music, "miLocal"),
		BUTTON_FAVORITE_OFF     (R.drawable.sdl_btn_favorite_off, "bFavOff"),
		BUTTON_FAVORITE_ON      (R.drawable.sdl_btn_favorite, "bFavOn"),
		BUTTON_REPEAT_OFF       (R.drawable.sdl_btn_refeat_off, "bRepOff"),
		BUTTON_REPEAT_ALL       (R.drawable.sdl_btn_refeat_all, "bRepAll"),
		BUTTON_REPEAT_ONE       (R.drawable.sdl_btn_refeat_onetime, "bRepOne"),
		BUTTON_SHUFFLE_OFF      (R.drawable.sdl_btn_suffleplay_off, "bSflOff"),
		BUTTON_SHUFFLE_ON       (R.drawable.sdl_btn_suffleplay, "bSflOn"),
        ALBUM_DEFAULT           (R.drawable.widget02_default, "albumDef");

		public final int resourceId;
		/**
		 * The name stored on the head unit; PresetImageUploader also uses this set of names to
		 * tell preset files from cached images.
		 */
		public final String sdlFilename;

		PresetImage(int resourceId, String sdlFileName) {
			this.resourceId = resourceId;
			this.sdlFilename = sdlFileName;
		}

	};

	/**
	 * Shared Image constant; the static block below sets its type to STATIC and its value to "0"
	 * once, when the class loads.
	 */
	public static final Image EMPTY = new Image();

	static {
		EMPTY.setImageType(ImageType.STATIC);
		EMPTY.setValue("0");
	}

    private static SdlImageManager sInstance;

    /**
     * Only the first call builds the instance, so later calls and their contexts are ignored.
     */
    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SdlImageManager(context);
        }
    }

    public static SdlImageManager getsInstance() {
        return sInstance;
    }

    // -- > members

    private Context context;

    /**
     * Every file name from the last successful listing, presets included; uploads never add to
     * this set.
     */
    private Set<String> sdlFilenames;
    /**
     * The non-preset names from the last listing, plus every image name written by a set or
     * single-image task since then.
     */
    private Set<String> cachedNames;

    private SdlImageManager(Context context) {
        this.context = context;

        sdlFilenames = new HashSet<>();
        cachedNames = new HashSet<>();
    }

    //-- SDL File Write

    private void writeSdlFile(SdlPutFileParam param, final FileWriteCallback callback) {
        // Sends one PutFile request; the proxy response decides whether the callback gets true or
        // false.
        DataProvider.query(SdlProxyAccess.getInstance(), param, new SdlProxyAccess.SimpleResponseListener() {
            @Override
            public void atResult(DataParam dataParam, @Nullable RPCResponse res) {
                String filename = ((SdlPutFileParam)dataParam).getSdlFilename();
                // Assumes a PutFile request always answers with a PutFileResponse; the available
                // space is only logged.
                Integer availableSpace = ((PutFileResponse)res).getSpaceAvailable();
                JavaUtils.log(TAG, "writeSdlFile success: " + filename + " available " + availableSpace);
                // Success is posted to the main thread, while the failure branch below calls back
                // directly on whatever thread reports it.
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFileWritten(true);
                    }
                }, null);
            }

            @Override
            public void atFail(DataParam dataParam, @NonNull Exception exception) {
                callback.onFileWritten(false);
            }
        });
    }

    /**
     * Reads a drawable's raw bytes and uploads them as a persistent PNG under the given name; a
     * failed read skips the write and reports false.
     */
    private void writeImageResource(final String name, int resid, final FileWriteCallback callback) {
        DataParam dp = new ImageDataParam(context.getResources(), resid);
        DataProvider.query(new ImageDataAccess(), dp, new ImageDataAccess.SimpleResponseListener() {
            @Override
            public void atResult(DataParam dataParam, @Nullable byte[] rawBytes) {
                SdlPutFileParam param = new SdlPutFileParam(FileType.GRAPHIC_PNG, name, rawBytes);
                param.setPersistent(true);
                writeSdlFile(param, callback);
            }

            @Override
            public void atFail(DataParam dataParam, @NonNull Exception exception) {
                callback.onFileWritten(false);
            }
        });
    }

    /**
     * Same path as writeImageResource, but the bytes come from a downloaded file and go up as a
     * non-persistent JPEG.
     */
    private void writeImageFile(final String name, File file, final FileWriteCallback callback) {
        DataParam dp = new ImageDataParam(file);
        DataProvider.query(new ImageDataAccess(), dp, new ImageDataAccess.SimpleResponseListener() {
            @Override
            public void atResult(DataParam dataParam, @Nullable byte[] rawBytes) {
                SdlPutFileParam param = new SdlPutFileParam(FileType.GRAPHIC_JPEG, name, rawBytes);
                param.setPersistent(false);
                writeSdlFile(param, callback);
            }

            @Override
            public void atFail(DataParam dataParam, @NonNull Exception exception) {
                callback.onFileWritten(false);
            }
        });
    }

    // -- > addPresetImages
    public void preparePresetImages(final PresetImagePrepareListener listener) {
        SdlListFilesParam param = new SdlListFilesParam();
        // The uploader receives the file listing and then drives the whole upload sequence itself.
        DataProvider.query(SdlProxyAccess.getInstance(), param, new PresetImageUploader(listener));
    }

    /**
     * Uploads missing presets strictly one after another: each finished write calls onFileWritten,
     * which starts the next.
     */
    class PresetImageUploader extends SdlProxyAccess.SimpleResponseListener implements FileWriteCallback {

        private final String TAG = PresetImageUploader.class.getSimpleName();

        private PresetImagePrepareListener listener;
        private PresetImage[] images;
        /**
         * Points at the next preset to examine; it moves forward before a write starts, so the
         * write callback resumes after that preset.
         */
        private int index = 0;

        PresetImageUploader(PresetImagePrepareListener listener) {
            this.listener = listener;
        }

        // SDL Proxy Query Callback
        @Override
        public void atResult(DataParam dataParam, @Nullable RPCResponse res) {
            // A response of any other type is ignored, so no upload starts and the listener is not
            // called.
            if (res instanceof ListFilesResponse) {
                ListFilesResponse listFilesResponse = (ListFilesResponse)res;

                List<String> filenames = listFilesResponse.getFilenames();
                // If the device returns no name list, both sets keep their earlier contents, but
                // uploading still begins.
                if (filenames != null) {
                    sdlFilenames.clear();
                    cachedNames.clear();

                    for (String fileName: filenames) {
                        JavaUtils.log(TAG, "SDL fie: " + fileName);
                    }
                    sdlFilenames.addAll(filenames);
                    HashSet<String> presets = new HashSet<>();
                    // Builds the preset name set so that anything else on the device counts as a
                    // cached image, for example "CI00000061" but not "appIcon".
                    for (PresetImage prest: PresetImage.values()) presets.add(prest.sdlFilename);
                    for (String filename: sdlFilenames) {
                        if (!presets.contains(filename)) {
                            JavaUtils.log(TAG, "cached: " + filename);
                            cachedNames.add(filename);
                        }
                    }
                }
                Integer spc = listFilesResponse.getSpaceAvailable();
                JavaUtils.log(TAG, "Space available on SDL: " + spc);

                startUploading();

            }
        }

        @Override
        public void onFail(DataParam dataParam, @NonNull Exception exception) {
            listener.onPresetImagePrepared(false);
        }

        private void startUploading() {
            JavaUtils.log(TAG, "startUploading()");
            // Restarts from the first preset each time a listing arrives.
            index = 0;
            images = PresetImage.values();
            uploadNext();
        }

        // SDL Proxy Write Callback
        @Override
        public void onFileWritten(boolean success) {
            if (true == success) {
                // The next preset is looked for only after this write has succeeded.
                uploadNext();
            } else {
                // The first failed write ends the run, so the presets after it are not tried until
                // preparePresetImages is called again.
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPresetImagePrepared(false);
                    }
                }, null);
            }
        }

        private void uploadNext() {
            boolean processing = false;
            while (index < images.length) {
                // Post-increment: the preset is consumed before its write starts, so onFileWritten
                // → uploadNext moves on instead of writing it again.
                PresetImage image = images[index++];

                // Only names from the device listing count; for example, if "appIcon" and "miRank"
                // are present, the first write is "miNew".
                if (sdlFilenames.contains(image.sdlFilename)) {
                    continue;
                } else {
                    JavaUtils.log(TAG, "writing " + image.sdlFilename);
                    writeImageResource(image.sdlFilename, image.resourceId, this);
                    processing = true;
                    break;
                }
            }

            // Reached when the loop runs out without starting a write, either because every preset
            // was already there or because the last write has finished; success is then reported
            // on the main thread.
            if (!processing) {
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPresetImagePrepared(true);
                    }
                }, null);
            }
        }
    }

    // - Cache filename conversion

    static String toSdlFilename(@NonNull String originalFilename) {
        // Empty and null names both give null, so the callers' cache checks and map entries then
        // use a null key.
        if (TextUtils.isEmpty(originalFilename)) {
            return null;
        }
        // The name's hashCode is printed as eight uppercase hex digits, with negative values in
        // two's complement: "a" hashes to 97 and gives "CI00000061", and -1 gives "CIFFFFFFFF".
        return String.format("CI%08X", originalFilename.hashCode());
    }

    // -- Image set process

    public void prepareImageSet(@NonNull final List<String> filenames, final ImageSetPrepareListener listener) {
        // The task is built and started on the main thread, so its first cache check and download
        // start from there.
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                ImageSetPrepareTask task = new ImageSetPrepareTask(filenames, listener);
                task.start();
            }
        }, null);
    }

   /**
    * Works through imageNames in order with a single index: each download and write finishes
    * before the next entry is looked at, and callbacks read the current entry through that index.
    */
   class ImageSetPrepareTask implements OnProduce, FileWriteCallback {

        private @NonNull List<String> imageNames;
        private ImageSetPrepareListener listener;

        private HashMap<String, String> resultMap;
        /**
         * During a download or write, index still points at the entry in flight; only
         * onFileWritten and onFail move it forward.
         */
        private int index;

        ImageSetPrepareTask(@NonNull List<String> imageNames, ImageSetPrepareListener listener) {
            this.imageNames = imageNames;
            this.listener = listener;
            this.resultMap = new HashMap<>();
        }

        void start() {
            index = 0;
            continueProcessing();
        }

        @Override
        public void onSuccess(Object o) {
            onDownloaded((File)o);
        }

        @Override
        public void onFileWritten(boolean success) {
            // Still the entry whose download began in continueProcessing, because index was not
            // advanced when that download started.
            String filename = imageNames.get(index);
            if (success) {
                String sdlFilename = toSdlFilename(filename);
                cachedNames.add(sdlFilename);
                resultMap.put(filename, sdlFilename);
            } else {
                JavaUtils.log(TAG, "sdlFileWrite failed: " + filename);
            }
            // A failed write leaves the entry out of resultMap, and the set carries on with the
            // next name.
            index++;
            continueProcessing();
        }

        @Override
        public void onTry() {
            JavaUtils.log(TAG, "downloadImage:onTry() " + imageNames.get(index));
        }

        public void onDownloaded(File file) {
            // Like the cache key, the upload name is derived from the original name, so a later
            // request for the same name finds it in cachedNames.
            String sdlFilename = toSdlFilename(imageNames.get(index));
            JavaUtils.log(TAG, "downloadImage:onSuccess() " + sdlFilename);

            writeImageFile(sdlFilename, file, ImageSetPrepareTask.this); // after this, onFileWritten callback
        }

        @Override
        public void onFail(@NonNull Throwable throwable) {
            String filename = imageNames.get(index);

            JavaUtils.log(TAG, "downloadImage:onFail() " + filename);
            // A failed download also drops only this entry; the listener is still called once the
            // list ends.
            index++;
            continueProcessing();
        }

        @Override
        public void onFinally() {
        }

        private void continueProcessing() {
            JavaUtils.log(TAG, "continueProc() " + index+"/"+imageNames.size());
            boolean processing = false;
            // Worked case: for [a, b, c] with only b cached, a is downloaded and written, then the
            // next pass maps b straight away and goes on to download c.
            while (index < imageNames.size()) {
                String filename = imageNames.get(index);
                String sdlFilename = toSdlFilename(filename);
                // Cached entries are mapped without any network work, and a repeated name in the
                // list simply writes the same map entry again.
                if (!cachedNames.contains(sdlFilename)) {
                    processing = true;
                    // The loop breaks without moving index, so the download callbacks act on this
                    // same entry.
                    ImageHelper.downloadImage(filename, this);
                    break;
                } else {
                    resultMap.put(filename, sdlFilename);
                }

                index++;
            }

            // An empty list, or a list where every entry is cached, reaches this point on the
            // first call and reports at once.
            if (!processing) {
                JavaUtils.log(TAG, "continueProc() end - callback");
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageSetPrepared(resultMap);
                    }
                }, null);
            }
        }

    }

    // -- Single image process

    public void prepareImage(@NonNull final String filename, final ImagePrepareListener listener) {
        // Empty names are answered at once on the caller's thread, without the main-thread
        // dispatch used below.
        if (TextUtils.isEmpty(filename)) {
            listener.onImagePrepared(null);
            return;
        }
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                ImagePrepareTask task = new ImagePrepareTask(filename, listener);
                task.start();
            }
        }, null);
    }

    /**
     * Handles one image: a cache hit is answered at once; otherwise the image is downloaded,
     * uploaded, and then answered.
     */
    class ImagePrepareTask implements OnProduce, FileWriteCallback {

        private @NonNull String imageName;
        private final ImagePrepareListener listener;

        ImagePrepareTask(@NonNull String imageName, ImagePrepareListener listener) {
            this.imageName = imageName;
            this.listener = listener;
        }

        void start() {
            String sdlFilename = toSdlFilename(imageName);
            // A cache hit still goes through notifyListener, so the answer always arrives on the
            // main thread.
            if (cachedNames.contains(sdlFilename)) {
                notifyListener(sdlFilename);
            } else {
                ImageHelper.downloadImage(imageName, this);
            }
        }

        @Override
        public void onSuccess(Object o) {
            onDownloaded((File) o);
        }

        @Override
        public void onFileWritten(boolean success) {
            // On a failed write the listener is called with null.
            if (success) {
                String sdlFilename = toSdlFilename(imageName);
                cachedNames.add(sdlFilename);
                notifyListener(sdlFilename);
            } else {
                JavaUtils.log(TAG, "sdlFileWrite failed: " + imageName);
                notifyListener(null);
            }
        }

        @Override
        public void onTry() {
            JavaUtils.log(TAG, "downloadImage:onTry() " + imageName);
        }

        public void onDownloaded(File file) {
            String sdlFilename = toSdlFilename(imageName);
            JavaUtils.log(TAG, "downloadImage:onSuccess() " + sdlFilename);

            writeImageFile(sdlFilename, file, ImagePrepareTask.this); // after this, onFileWritten callback
        }

        @Override
        public void onFail(@NonNull Throwable throwable) {
            JavaUtils.log(TAG, "downloadImage:onFail() " + imageName);
            // A failed download calls the listener directly with null, without going through
            // notifyListener.
            listener.onImagePrepared(null);
        }

        @Override
        public void onFinally() {
        }

        /**
         * Every answer except a failed download is posted to the main thread through this method.
         */
        private void notifyListener(final String sdlFilename) {
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onImagePrepared(sdlFilename);
                }
            }, null);
        }

    }

}
