/*
 * Shows a loading screen with two eye views and an outer ring animating, then opens a camera
 * screen once HiApplication.nativeLibsLoaded is true. onCreate starts the animations, reads
 * intent_type and any material extra, and schedules navigateTask, which rechecks the flag every
 * 100 ms through handler. On success the task stops the animations with a message, starts the
 * activity chosen by intent_type and finishes; onDestroy stops the views and clears all pending
 * handler work.
 */
package com.zalvilor.android.hicamera.loading;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.CameraActivity;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.ui.base.BaseActivity;

public class LoadActivity extends BaseActivity {

	private EyesView leftEyes;

	private EyesView rightEyes;

	private OutRing outRing;

	private int intentType;

	private Material material;

	private Material frameMaterial;

	private Runnable navigateTask;

	private static final int MSG_STOP_ANIMATIONS = 0;

	/**
	 * Built with the activity on its thread's looper; the callback only stops the three animated
	 * views and returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_STOP_ANIMATIONS) {
				if (leftEyes != null) {
					leftEyes.stop();
				}
				if (rightEyes != null) {
					rightEyes.stop();
				}
				if (outRing != null) {
					outRing.stop();
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);

		leftEyes = (EyesView) findViewById(R.id.v_left);
		rightEyes = (EyesView) findViewById(R.id.v_right);
		outRing = (OutRing) findViewById(R.id.v_outring);

		if (leftEyes != null) {
			leftEyes.start();
		}

		if (rightEyes != null) {
			rightEyes.start();
		}

		if (outRing != null) {
			outRing.start();
		}
		readIntent();
		scheduleNavigation();
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// A missing extra yields -1, which matches no case here or in navigateTask.
		this.intentType = intent.getIntExtra("intent_type", -1);
		switch (this.intentType) {
			case 0:
				this.material = intent.getParcelableExtra("material");
				break;
			case 1:
				this.frameMaterial = intent.getParcelableExtra("frame_material");
				break;
			default:
		}
	}

	private void scheduleNavigation() {
		navigateTask = new Runnable() {
			@Override
			public void run() {
				// jump
				if (HiApplication.nativeLibsLoaded) {
					handler.sendEmptyMessage(MSG_STOP_ANIMATIONS);

					// Types 0 and 1 forward their parcel under the same key to the mask camera and
					// 2 opens the plain camera; any other value starts nothing, ends polling and
					// leaves this screen showing.
					switch (intentType) {
						case 0:
							Intent data = new Intent(LoadActivity.this, MaskCameraActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("material", material);
							data.putExtra("intent_type", 0);
							data.putExtras(bundle);
							startActivity(data);
							finish();
							break;

						case 1:
							data = new Intent(LoadActivity.this, MaskCameraActivity.class);
							bundle = new Bundle();
							bundle.putParcelable("frame_material", frameMaterial);
							data.putExtra("intent_type", 1);
							data.putExtras(bundle);
							startActivity(data);
							finish();
							break;

						case 2:
							data = new Intent(LoadActivity.this, CameraActivity.class);
							data.putExtra("intent_type", 2);
							startActivity(data);
							finish();
							break;
					}

				} else {
					handler.postDelayed(navigateTask, 100);
				}
			}
		};
		handler.postDelayed(navigateTask, 100);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
		if (leftEyes != null) {
			leftEyes.stop();
		}
		if (rightEyes != null) {
			rightEyes.stop();
		}
		if (outRing != null) {
			outRing.stop();
		}
		if (handler != null) {
			// Null removes every pending message and posted Runnable, so a queued navigateTask
			// cannot open a camera after destruction.
			handler.removeCallbacksAndMessages(null);
		}
    }
}
