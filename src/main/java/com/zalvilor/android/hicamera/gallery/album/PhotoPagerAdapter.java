/*
 * Supplies ViewPager pages that each show one photo from a list of PhotoInfo, loading the file at
 * its path with Glide. instantiateItem takes a page view from obtainView, which reuses any pooled
 * view that has no parent, and destroyItem detaches pages so they can be reused. Loading runs only
 * when READ_EXTERNAL_STORAGE is granted; otherwise the hosting BaseActivity is asked to request it
 * and the page stays blank. Because getItemPosition always reports POSITION_NONE, every
 * notifyDataSetChanged from setPhotos rebuilds all pages.
 */
package com.zalvilor.android.hicamera.gallery.album;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
	/**
	 * Request code passed along when instantiateItem asks for the storage permission.
	 */
	private final  static int REQUEST_CODE_STORAGE = 11;
	private List<PhotoInfo> photos = null;
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Pool of every page view inflated so far; it only grows, and a new view is added only when
	 * all pooled views are attached.
	 */
	private List<View> recycledViews = null;
	
	// 计算系统可用内存
	final int memoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
	// 留出1/8作为图片缓存
	final int memoryCacheKb = memoryKb / 8;
	
	public PhotoPagerAdapter(Context context, List<PhotoInfo> photos) {
		this.photos = photos;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.recycledViews = new ArrayList<>();
	}
	
	/**
	 * A null list becomes an empty one so later calls to photos.size() always have a list.
	 */
	public void setPhotos(List<PhotoInfo> photosList) {
		if (photosList == null) {
			photos = new ArrayList<PhotoInfo>();
		} else {
			photos = photosList;
		}
		notifyDataSetChanged();
	}
	
	@SuppressLint("NewApi")
	public long bitmapSize(Bitmap bitmap) {
		if(Build.VERSION.SDK_INT >= 12) {
			return bitmap.getByteCount();
		} else {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A reused view still holds the previous page's request and image, so both are cleared
		// before anything else is shown.
		View itemView = obtainView();
		ViewHolder holder = (ViewHolder) itemView.getTag();
		Glide.clear(holder.imageView);
		holder.imageView.setImageDrawable(null);
		// The context must be an Activity here, and a BaseActivity when permission is missing, or
		// these casts throw.
		if (ActivityCompat.checkSelfPermission((Activity) context,
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			if (position < photos.size()) {
				PhotoInfo photo = photos.get(position);
				int size[] = CameraUtils.getImageSize(CameraUtils.getImageBounds(context, photo.path));
				
				// Integer halving gives zero when an entry is 0 or 1, so bounds that could not be
				// read show a toast instead of loading.
				if (size[0] / 2 == 0 || size[1] / 2 == 0) {
					Toast.makeText(context, context.getResources().getString(R.string.read_failed), Toast.LENGTH_LONG).show();
				} else {
					// Only a size[0]/size[1] of exactly 0.75, e.g. 1536 and 2048, fills the page
					// cropped; any other ratio is shrunk to fit whole.
					if ((float) size[0] / size[1] == 0.75f) {
						holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
					// Both Glide caches are skipped and memory is cleared after each request, so
					// every page decodes its file afresh.
					Glide.with(context).load(
							"file://" + photo.path).dontAnimate()
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.into(holder.imageView);

					Glide.get(context).clearMemory();
			}}} else {
			((BaseActivity)(context)).checkAndRequestPermissions(
					(Activity) context,
					REQUEST_CODE_STORAGE,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					"permission_sdcard_is_first_request",
					context.getString(R.string.request_permission_title),
					context.getString(R.string.request_gallery_permission));
		}
		// Added even when nothing was loaded, so the pager still gets a page for this position.
		container.addView(itemView);
		return itemView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 获取view对象
	 */
	private View obtainView() {
		// A pooled view without a parent was removed by destroyItem and is free to reuse.
		for (View view : recycledViews) {
			if (view.getParent() == null) { return view; }
		}
		// New pages carry their holder as the tag, which instantiateItem reads back.
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.item_album_pic_pager, null);
		holder.imageView = (ImageView) view.findViewById(R.id.iv_album_pic);
		view.setTag(holder);
		recycledViews.add(view);
		return view;
	}
	
	class ViewHolder {
		ImageView imageView;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes notifyDataSetChanged drop and re-instantiate every live page instead of keeping
		// stale ones.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object.
		return view == object;
	}
}
