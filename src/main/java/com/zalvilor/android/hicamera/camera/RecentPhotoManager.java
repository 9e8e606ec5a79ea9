/*
 * Keeps a single list of images from the device's external media store whose folder is exactly the
 * app's storage path, newest first, and shows the newest as a rounded thumbnail in an attached
 * ImageView. attachLoader stores the view, handler and loader manager, shows any cached newest
 * photo at once, starts a fresh CursorLoader query and registers a content observer that
 * re-queries on each media change. Both routes feed readPhotos, which rebuilds the list and posts
 * either a thumbnail load or the placeholder through the handler. release drops the view, handler
 * and loader manager and unregisters the observer, while the instance and its list remain.
 */
package com.zalvilor.android.hicamera.camera;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.gallery.FolderInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.camera.mask.RoundedCornersTransformation;
import com.ralsadex.framework.log.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentPhotoManager {

    /**
     * Created on the first getInstance call and never cleared.
     */
    private static RecentPhotoManager instance;

    public static RecentPhotoManager getInstance(Context context) {
        // The class lock lets only one instance be built under concurrent first calls; the context
        // passed on later calls is ignored.
        synchronized (RecentPhotoManager.class) {
            if (instance == null) {
                instance = new RecentPhotoManager(context);
            }
        }
        return instance;
    }

    private Context context;
    /**
     * readPhotos replaces this list rather than editing it, so a list returned earlier by
     * getPhotos keeps its old contents.
     */
    private ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    /**
     * Newest kept photo from the last read, or null; attachLoader uses it to show a thumbnail
     * before the new query returns.
     */
    private PhotoInfo latestPhoto = null;

    /**
     * Order matters: readPhotos and both queries refer to these columns by index, and index 2, the
     * modification date, is the sort column.
     */
    private final String[] projection = new String[] {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE};

    /**
     * The same id links restartLoader, the check in onCreateLoader and destroyLoader.
     */
    private static final int loaderId = 0;

    private LoaderManager loaderManager;
    private ImageView imageView;
    private Handler handler;
    private int thumbWidth;
    private int thumbHeight;
    private int placeholderResId;

    private RecentPhotoManager(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // the caller's context.
        this.context = context.getApplicationContext();
    }

    /**
     * Binds the thumbnail view and the handler used to post work to it, then refreshes. thumbWidth
     * and thumbHeight are the size Glide resizes to, and placeholderResId is shown when no photo
     * qualifies.
     */
    public void attachLoader(LoaderManager loaderManager, Handler handler, ImageView imageView, int placeholderResId,
                             int thumbWidth, int thumbHeight) {
        this.loaderManager = loaderManager;
        this.imageView = imageView;
        this.handler = handler;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.placeholderResId = placeholderResId;

        if (this.imageView != null) {
            if(latestPhoto != null) {
                loadThumbnail(latestPhoto.path, imageView);
            }
        }
        // restartLoader discards any loader with this id and queries again, so each attach reads
        // fresh data.
        this.loaderManager.restartLoader(loaderId, null, loaderCallbacks);

        // The contents of the media content changes, such as taking a photo,
        // it will re-query and call readPhotos(Cursor).
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * Queries again through a new loader manager without rebinding the view or registering the
     * observer a second time.
     */
    public void restartLoader(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
        this.loaderManager.restartLoader(loaderId, null, loaderCallbacks);
    }

    private void loadThumbnail(String path, final ImageView view) {
        Glide.with(context)
                .load("file://"+path)
                .transform(new BitmapTransformation[]{new RoundedCornersTransformation(context, 10)})
                .override(thumbWidth, thumbHeight)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                        if (view != null) {
                            view.setImageDrawable(resource);
                        }
                    }

                });
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            CursorLoader cursorLoader = null;

            // Any other id gets a null loader.
            if(id == loaderId) {
                // Rows are sorted by modification date in descending order, so the first row is
                // the newest image.
                cursorLoader = new CursorLoader(
                        context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        projection[2]+" DESC");
            }

            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader, (Cursor)data);
        }

        public void handleLoadResult(Loader<Cursor> loader, Cursor data) {
            try {
                readPhotos(data);
                if (loaderManager != null) {
                    // Destroying the loader after its first result stops it from delivering again;
                    // later changes arrive through contentObserver instead.
                    loaderManager.destroyLoader(loaderId);
                }
            } catch (Exception exception) {
                // Errors while reading are swallowed and logged only when DebugLog reports debug
                // mode.
                if (DebugLog.isDebug()) {
                    DebugLog.logException(exception);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {}
    };

    /**
     * Built with no Handler, so onChange runs on the thread that delivers the notification, not
     * the main thread; the query below therefore runs off the UI thread, and readPhotos posts any
     * view work to handler.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    projection[2]+" DESC");
            readPhotos(cursor);
            // This cursor is opened here, unlike the loader's, so it is closed here after reading.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    };

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    /**
     * Rebuilds photos from the cursor and updates latestPhoto. A null cursor changes nothing, and
     * an empty one clears the list and shows the placeholder.
     */
    private void readPhotos(Cursor data) {
        // A local copy, so a release() on another thread cannot turn the field null between the
        // checks below and the posts.
        final Handler handler = this.handler;

        ArrayList<PhotoInfo> photos = new ArrayList<>();

        if(data != null) {
            if(data.getCount() > 0) {
                data.moveToFirst();
                boolean needToUpdate = false;
                do {
                    String path = data.getString(data.getColumnIndex(projection[0]));
                    String name = data.getString(data.getColumnIndex(projection[1]));
                    // DATE_MODIFIED is what fills the third PhotoInfo field.
                    long taken = data.getLong(data.getColumnIndex(projection[2]));

                    if (path != null) {
                        PhotoInfo photoInfo = new PhotoInfo(path, name, taken);
                        File f = new File(path);
                        if (f.exists()) {
                            File parentFile = f.getParentFile();
                            FolderInfo folderInfo = new FolderInfo();
                            folderInfo.name = parentFile.getName();
                            folderInfo.path = parentFile.getAbsolutePath();
                            folderInfo.cover = photoInfo;

                            // compare file's path and storage path
                            if (CameraUtils.getStoragePath(context).equals(parentFile.getPath() + "/")) {
                                photos.add(photoInfo);
                                // Rows arrive newest first, so the first kept photo is the latest.
                                if(photos.size() == 1) {
                                    latestPhoto = photoInfo;
                                }
                                needToUpdate = true;
                            }
                        }
                    }
                } while (data.moveToNext());

                this.photos = photos;

                // No row passed the filter, so the cached newest photo is cleared.
                if (this.photos.size() == 0) {
                    latestPhoto = null;
                }

                if (needToUpdate && handler != null && photos.size() > 0) {
                    // The path is read before posting, so the runnable loads this read's newest
                    // photo even if photos is replaced again.
                    final String latestPhoto = photos.get(0).path;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // imageView is read again when the runnable runs, so a release() in
                            // between skips the load.
                            if (imageView != null) {
                                loadThumbnail(latestPhoto, imageView);
                            }
                        }
                    });
                }

                // Rows exist but none lies in the storage folder, so the view falls back to the
                // placeholder.
                if(!needToUpdate && imageView != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageView != null) {
                                imageView.setImageResource(placeholderResId);
                            }
                        }
                    });
                }

            } else {
                this.photos = photos;
                latestPhoto = null;
                if(imageView != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageView != null) {
                                imageView.setImageResource(placeholderResId);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Drops the view, handler and loader manager so no further posts or loads target them, and
     * stops change notifications; photos and latestPhoto are kept for the next attachLoader.
     */
    public void release() {
        imageView = null;
        handler = null;
        loaderManager = null;
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }
}
