/*
 * Runs the main screen: a zoomable image view with a pin overlay on top of it and a camera
 * surface, plus the buttons that drive them. A photo comes from the gallery picker or a camera
 * capture and is downscaled to fit free heap. It then goes through setImage, which resets zoom,
 * clears pins and sizes the overlay through updatePinLayout. Pins are kept in overlay coordinates,
 * and syncPinToImage rescales them to the image's displayed size on every overlay layout change.
 * Projects and exported images are saved or loaded through document intents and worker tasks,
 * which keep orientation locked and a loading indicator shown until their done task runs on the UI
 * thread.
 */
package com.selsario.AngleMeter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import b.b.k.h;
import b.o.d_2;
import b.o.s;
import b.o.t;
import b.o.u;

import app.camera.AnglePinView;
import app.camera.BitmapHolder;
import app.camera.Camera2Preview;
import app.camera.ContextHost;
import app.camera.DoublePoint;
import app.camera.ExitDialogListener;
import app.camera.ImmersiveListener;
import app.camera.LegacyCameraPreview;
import app.camera.PinDefaults;
import app.camera.ProjectData;
import app.camera.RateFlowListener;
import app.camera.ReviewFlowListener;
import app.camera.RotationListener;
import app.camera.RotationObserver;
import app.camera.SavedPinState;
import app.camera.SurfaceRenderer;
import app.camera.Utils;
import c.c.b.d.a.f.c_2;
import c.c.b.d.a.f.f_2;
import c.c.b.d.a.h.e_2;
import c.c.b.d.a.h.g;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Executor;

public class MainActivity extends h implements ContextHost, TouchImageView.TouchImageViewListener  {

	/**
	 * True while the camera is meant to be shown. startCamera sets it and hideCamera clears it. It
	 * is saved as isCamera, so a recreated activity restarts the camera.
	 */
	public Boolean cameraActive = false;
	public SurfaceView cameraView;
	public TouchImageView imageView;

	public SurfaceHolder cameraHolder;
	public SurfaceRenderer cameraController;
	public c_2 reviewManager;
	public ReviewInfo reviewInfo;

	public CameraSurfaceCallback cameraCallback;

	public PinView pinView;
	/**
	 * Static reference that onCreate sets to the most recently created activity.
	 */
	public static MainActivity instance;
	public RotationListener orientationListener;
	/**
	 * Holds a Surface.ROTATION_ constant; setCapturedImage turns it into the capture's rotation.
	 */
	public int deviceRotation = 0;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	public RotationObserver activityListener = new RotationObserver(new Handler(Looper.getMainLooper()));
	public AnglePinView selectedPin;
	public Button removePinButton;
	/**
	 * Image scroll position as fractions of width and height. It is null while no photo is shown,
	 * which makes syncPinToImage keep the overlay at 0,0 without rescaling pins.
	 */
	public PointF scrollAnchor = null;
	/**
	 * Set when btnPressed hides the camera to open the picker. A cancelled pick restarts the
	 * camera, and onResume skips its own restart once and clears the flag.
	 */
	public Boolean cameraRestartPending = false;

	public float lastTouchX;
	public float lastTouchY;
	public ViewGroup mainLayout;
	/**
	 * Survives recreation and carries the photo and its max zoom from onSaveInstanceState to
	 * onRestoreInstanceState.
	 */
	public BitmapHolder viewModel;
	/**
	 * Storage action to resume after request 1001 is granted: 0 saves the project, 1 saves the
	 * image, 2 opens a project and 3 picks an image.
	 */
	public int pendingPermissionAction;
	/**
	 * Document returned by the open or create intent; loadDocument and saveDocument act only while
	 * it is set.
	 */
	public Uri pendingUri = null;
	public boolean cameraResuming = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with unregister in onDestroy.
		activityListener.register(this);

		// Only a fresh start resets pin defaults and the color screen options and counts a use; a
		// recreation keeps them.
		if (savedInstanceState == null) {
			PinDefaults.defaultLineColor = Color.LTGRAY;
			PinDefaults.defaultFillColor = Color.YELLOW;
			PinDefaults.defaultAccentColor = Color.YELLOW;
			PinDefaults.defaultStrokeWidth = 3;
			PinDefaults.defaultPinSize = 30;
			PinDefaults.defaultFilled = true;
			PinDefaults.defaultExpanded = false;
			ColorButtonSellectorActivity.lineSizeEnabled = true;
			ColorButtonSellectorActivity.pointSizeEnabled = true;
			ColorButtonSellectorActivity.pointTypeEnabled = true;
			ColorButtonSellectorActivity.pointCountEnabled = true;

			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			// Counts fresh starts in private preferences, and commit writes the count
			// synchronously. The check below uses the incremented local value, so the first review
			// request comes on the fourth fresh start.
			int uses = preferences.getInt("uses", 0);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("uses", ++uses);
			editor.commit();

			boolean rate = preferences.getBoolean("rate", false);

			// Review info is requested only while the rate flag is false. Both branches leave a
			// reviewTask, and ReviewFlowListener is attached to it through executor e_2.a.
			if ((!rate) && uses > 3) {
				PlayCoreDialogWrapperActivity.a(this);

				Context appContext = getApplicationContext();
				reviewManager = new c_2(new c.c.b.d.a.f.h(appContext == null ? this : appContext));

				c.c.b.d.a.f.h reviewService = reviewManager.a;
				c.c.b.d.a.f.h.c_4.b(Log.INFO, "requestInAppReview (%s)", new Object[]{reviewService.b});
				c.c.b.d.a.h.r reviewTask;
				if (reviewService.a == null) {
					c.c.b.d.a.f.h.c_4.b(Log.ERROR, "Play Store app is either not installed or not the official version", new Object[0]);
					c.c.b.d.a.f.e_2 exceptionCause = new c.c.b.d.a.f.e_2();
					reviewTask = new c.c.b.d.a.h.r();
					reviewTask.b(exceptionCause);
				} else {
					c.c.b.d.a.h.n completionSource = new c.c.b.d.a.h.n<>();
					reviewService.a.a(new f_2(reviewService, completionSource, completionSource));
					reviewTask = completionSource.a;
				}

				ReviewFlowListener reviewFlow = new ReviewFlowListener(this);
				Executor executor = e_2.a;
				reviewTask.b.a(new g<>(executor, reviewFlow));
				reviewTask.c();
			}
		}
		this.s().e();
		// Set after the review setup, so static helpers that reach the activity get the new
		// instance.
		instance = this;

		FirebaseAnalytics.getInstance(this);

		setContentView(R.layout.activity_main);
		
		pinView = findViewById(R.id.pinView);
		
		// Each layout change of the overlay re-runs syncPinToImage, which keeps pins aligned with
		// the image after a resize or rotation.
		pinView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				syncPinToImage();
			}
		});
		

		mainLayout = findViewById(R.id.main);
		removePinButton = findViewById(R.id.removePinBtn);

		setSelectedPin(null);

		imageView = findViewById(R.id.imageView);
		imageView.setOnTouchImageViewListener(this);
		cameraView = findViewById(R.id.cameraView);
		cameraHolder = cameraView.getHolder();
		cameraCallback = new CameraSurfaceCallback();
		
		imageView.setImageBitmap(null);
		imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

		// Obtain the view model that keeps the bitmap across configuration changes
		b.o.x viewModelStore = j();
		t factory;
		if (this instanceof d_2) {
			factory = ((d_2) this).a();
		} else {
			if (b.o.v.a == null) {
				b.o.v.a = new b.o.v();
			}
			factory = b.o.v.a;
		}
		// The lookup key joins a fixed prefix with BitmapHolder's canonical name, so one holder is
		// kept per store. An absent or wrongly typed entry is made by the factory and stored, and
		// a() is called on any entry it replaces.
		String canonicalName = BitmapHolder.class.getCanonicalName();
		if (canonicalName == null) {
			throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
		}
		String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
		s viewModelInstance = viewModelStore.a.get(key);
		if (!BitmapHolder.class.isInstance(viewModelInstance)) {
			viewModelInstance = factory instanceof u ? ((u) factory).b(key, BitmapHolder.class) : factory.a(BitmapHolder.class);
			s previous = viewModelStore.a.put(key, viewModelInstance);
			if (previous != null) {
				previous.a();
			}
		}
		BitmapHolder holder = (BitmapHolder) viewModelInstance;
		viewModel = holder;


		// On recreation, orientation follows the retained bitmap. With a bitmap it is sensor when
		// auto-rotate is on and portrait when it is off; without one it is portrait.
		if (savedInstanceState != null){
			if (holder.bitmap != null) {

				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR){
					if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				} else if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }


			} else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		} else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		// Dims the remove button directly, because the earlier setSelectedPin(null) returns at
		// once while selectedPin is still null.
		removePinButton.setAlpha(.5f);

		//Set SystemUiVisibility
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			// Below API 30 immersive mode uses system UI flags, and ImmersiveListener watches
			// visibility changes.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new ImmersiveListener(this,decorView));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			// From API 30 the insets controller hides both bars, and a swipe shows them only for a
			// moment.
			getWindow().setDecorFitsSystemWindows(false);
			final WindowInsetsController controller = getWindow().getInsetsController();

			if (controller != null) {
				controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
				controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
			}
		}

	}

	@Override
	public void onResume() {
		/*
		* Override the Activity method used for resuming the activity.
		* Here, if we have an active camera, we reinit it.
		*/
		super.onResume();
		
		// The camera restarts only if it was active and no picker return is pending. From Lollipop
		// the restart waits 20 ms on cameraView and marks cameraResuming.
		if (cameraActive && !cameraRestartPending) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				initCamera();
			} else {
				cameraView.postDelayed(new Runnable() {
					public void run() {
						cameraResuming = true;
						initCamera();
					}
				}, 20);
			}
		}

		if (cameraRestartPending) {
			cameraRestartPending = false;
		}

		// A new RotationWatcher is made on each resume and disabled in onPause, so rotation is
		// tracked only while the activity is resumed.
		orientationListener = new RotationWatcher(getBaseContext());
		orientationListener.enable();
	}

	@Override
	public void onPause() {

		super.onPause();
		// Releasing keeps cameraActive true, so onResume knows to reopen the camera.
		if (cameraActive) {
			releaseCamera();
		}
		orientationListener.disable();
	}

	/**
	 * Clears the photo and pins through setImage(null), and turns the camera off if it is showing.
	 */
	public void removeImage(View v) {
		setImage(null);
		if (cameraActive) {
			hideCamera();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);

		// An infinite max zoom is replaced by one computed from the bitmap and view sizes before
		// it is stored.
		if (imageView.getMaxZoom() == Float.NEGATIVE_INFINITY || imageView.getMaxZoom() == Float.POSITIVE_INFINITY) {
			Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			imageView.setMaxZoom(Utils.maxZoom(bitmap.getWidth(), bitmap.getHeight(), imageView.getWidth(), imageView.getHeight()));
		}

		// The bitmap goes into the view model, not the bundle. Its max zoom is kept in
		// viewModel.rotationAngle only when it is nonzero.
		viewModel.bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		if (viewModel.bitmap != null && imageView.getMaxZoom() != 0) {
			viewModel.rotationAngle = imageView.getMaxZoom();
		}

		// Pins are saved as parcelables together with the displayed image size they were laid out
		// for, held in pinView.scale and pinView.offset. The selection is saved as a pinIndex,
		// with -1 for none.
		savedState.putParcelableArray("pinDoc", pinView.getPinDoc());
		savedState.putFloat("pinWidth", pinView.scale);
		savedState.putFloat("pinHeight", pinView.offset);
		savedState.putInt("selectedPinId", selectedPin != null ? selectedPin.pinIndex : -1);

		// Save the current camera state
		releaseCamera();
		// cameraActive is still true after releaseCamera, so isCamera records whether the camera
		// was in use.
		savedState.putBoolean("isCamera", cameraActive);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		if (savedState instanceof Bundle) {
			if (savedState.getBoolean("isCamera")) {
				startCamera();
			}
			imageView.setImageBitmap(viewModel.bitmap);
			// The max zoom is posted to run later on imageView, after this restore pass.
			if (viewModel.bitmap != null && viewModel.rotationAngle != 0)
				imageView.post(new Runnable() {
					@Override
					public void run() {
						imageView.setMaxZoom(viewModel.rotationAngle);
					}
				});
			// Restoring the old size into scale and offset lets the next syncPinToImage rescale
			// the pins by the new width over the old width.
			pinView.scale = savedState.getFloat("pinWidth");
			pinView.offset = savedState.getFloat("pinHeight");

			Parcelable[] doc = savedState.getParcelableArray("pinDoc");
			if (doc instanceof SavedPinState[])
				pinView.setPinFromDoc((SavedPinState[]) doc);

			int selectedPinId = savedState.getInt("selectedPinId");

			// The saved selection is matched by pinIndex; if no pin has that index, the selection
			// stays cleared.
			if (selectedPinId != -1) {
				AnglePinView foundPin = null;
				for (AnglePinView pin : pinView.pins) {
					if (pin.pinIndex == selectedPinId) {
						foundPin = pin;
						break;
					}
				}
				setSelectedPin(foundPin);
			}
		} else {
			setImage(null);
		}


	}

	/**
	 * Shows a centered message dialog whose OK button uses ExitDialogListener. Nothing is shown
	 * once the activity is finishing.
	 */
	public static void showInfoDialog(final MainActivity context, String title, String message) {
		if (!context.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);


			int pixelPadding = (int) Utils.dpToPx(10);

			final TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setPadding(pixelPadding, pixelPadding, pixelPadding, pixelPadding);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(28);
			titleView.setTextColor(Utils.getColor(context.getResources(), context.getTheme(), R.color.lightMain));
			builder.setCustomTitle(titleView);

			final TextView textView = new TextView(context);
			textView.setText(message);
			textView.setPadding(pixelPadding, pixelPadding, pixelPadding, pixelPadding);
			textView.setTextSize(15);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			builder.setView(textView);

			builder.setPositiveButton(context.getApplicationContext().getString(R.string.Ok), new ExitDialogListener(context));
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

			// The positive button exists only after show, so it is stretched to full width and
			// recolored afterwards.
			Button okBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			LinearLayout.LayoutParams okBtnLP = (LinearLayout.LayoutParams) okBtn.getLayoutParams();

			okBtnLP.gravity = Gravity.CENTER;
			okBtnLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
			okBtn.setTextColor(Utils.getColor(context.getResources(), context.getTheme(), R.color.actionBarButton));

			okBtn.setLayoutParams(okBtnLP);
		}
	}

	/**
	 * Opens the review flow under the same gate as onCreate: rate is false and there have been
	 * more than three uses.
	 */
	public static void launchReviewFlow(MainActivity activity) {
		SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
		boolean rate = preferences.getBoolean("rate", false);
		int uses = preferences.getInt("uses", 0);
		if (!rate && uses > 3) {
			long lastDate = preferences.getLong("lastDate", 0L);
			long currentTime = System.currentTimeMillis();
			// Proceeds when lastDate is 0 or at least 200 ms have passed since it.
			if (lastDate == 0L || !(currentTime < lastDate + 200L)) {
				c_2 manager = activity.reviewManager;
				if (manager != null) {
					ReviewInfo info = activity.reviewInfo;
					// Needs both reviewManager and reviewInfo to be set; otherwise nothing
					// happens. The wrapper activity gets the current system UI visibility as
					// window_flags along with a result receiver, and RateFlowListener is attached
					// to the flow's task.
					if (info != null) {
						Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
						intent.putExtra("confirmation_intent", ((c.c.b.d.a.f.a_2) info).b);
						intent.putExtra("window_flags",
								activity.getWindow().getDecorView().getWindowSystemUiVisibility());
						c.c.b.d.a.h.n completionSource = new c.c.b.d.a.h.n<>();
						intent.putExtra("result_receiver", new c.c.b.d.a.f.b_2(manager.b, completionSource));
						activity.startActivity(intent);
						c.c.b.d.a.h.r flowTask = completionSource.a;
						RateFlowListener rateFlow = new RateFlowListener(activity);
						Executor executor = e_2.a;
						flowTask.b.a(new g<>(executor, rateFlow));
						flowTask.c();
					}
				}
			}
		}
	}

	/**
	 * Toggles enabled on the selected pin and redraws its parent; with no selection it does
	 * nothing.
	 */
	public void rotatePinAngle(View v) {
		if (selectedPin != null) {
			Boolean val = !selectedPin.enabled;
			if (selectedPin.enabled != val) {
				selectedPin.enabled = val;
				selectedPin.parentView.invalidate();
			}
		}
	}

	/**
	 * Shows the project menu: 0 saves the project, 1 saves as image, 2 loads a project and 3
	 * cancels. The camera is hidden while the menu is up, and doResume records whether to bring it
	 * back.
	 */
	public void documentBtnPressed(final View v){
		final boolean doResume = this.cameraActive;
		if (this.cameraActive) {
			hideCamera();
		}
		final String[] menuArray = {
				getApplicationContext().getString(R.string.save_menu_btn),
				getApplicationContext().getString(R.string.save_as_image),
				getApplicationContext().getString(R.string.load),
				getApplicationContext().getString(R.string.Cancel)
		};
		// Rows reuse convertView with a ViewHolder held in its tag, so a row view is inflated only
		// when none is offered for reuse.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.custom_alert_dialog, menuArray) {

			class ViewHolder {
				TextView titleView;
			}

			ViewHolder holder;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater =
						(LayoutInflater) getApplicationContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.custom_alert_dialog, null);
					holder = new ViewHolder();
					holder.titleView = convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					// view already defined, retrieve view holder
					holder = (ViewHolder) convertView.getTag();
				}
				holder.titleView.setText(menuArray[position]);

				return convertView;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		TextView titleView = new TextView(this);
		titleView.setText((getApplicationContext().getString(R.string.save_menu_name)));
		titleView.setPadding(10, 10, 10, 10);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Utils.getColor(getResources(), getTheme(), R.color.lightMain));
		titleView.setTextSize(28);

		builder.setCustomTitle(titleView);

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// From API 23 both storage permissions must be granted first. Otherwise they
					// are requested with code 1001, the choice is kept in pendingPermissionAction
					// unless it was cancel, and onRequestPermissionsResult carries it out. In that
					// path the camera is not relaunched.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permissions, 1001);
						    if (which != 3)
						        pendingPermissionAction = which;
                            return;
                        }
                    }
					switch (which) {
						case 0:
							launchCreateDocument(MainActivity.this, "application/json", getApplicationContext().getString(R.string.project));
							break;
						case 1:
							launchSaveImage(MainActivity.this);
							break;
						case 2:
							Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
							openIntent.addCategory(Intent.CATEGORY_OPENABLE);
							openIntent.setType("application/*");
							startActivityForResult(openIntent, 42);
							break;
						case 3:
							if (doResume) {
							    launchCamera(MainActivity.this);
                            }
							break;
					}
				}
			});

		builder.create();
		// Dismissing the dialog without a choice also restarts the camera if it was active.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (doResume) {
                    launchCamera(MainActivity.this);
                }
			}
		});

		if (!isFinishing()) {
			builder.show();
		}
	}

	public static void launchCreateDocument(final MainActivity context, final String type, final String name){
		context.createDocument(type, name);
	}


	/**
	 * Marks the camera active and shows its surface even when the requested orientation isn't
	 * portrait, but opens the controller only in portrait. There it runs initCamera, calls
	 * surfaceCreated by hand with the current holder so pre-Lollipop controllers get it at once,
	 * and sets mode 0.
	 */
	public final void startCamera(){
		if (cameraView == null) return;
		cameraActive = true;
		cameraView.setVisibility(View.VISIBLE);
		cameraHolder.addCallback(cameraCallback);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			return;

		initCamera();
		cameraCallback.surfaceCreated(cameraHolder);
		cameraController.setMode(0);
	}

	/**
	 * Always clears the photo first. With the camera showing, a picture is taken unless the
	 * controller reports it is running. Otherwise the camera starts, after a camera permission
	 * request (code 200) on API 23 and up.
	 */
	public void cameraBtnPressed(View v){
		setImage(null);
		if (cameraActive) {
			if (cameraActive) {
				if (cameraController != null && !cameraController.isRunning()) {
					cameraController.takePicture();
				}
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
					String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
					requestPermissions(permissions, 200);
				} else {
					startCamera();
				}
			} else {
				startCamera();
			}
		}
	}

	/**
	 * Builds a new controller on each call: LegacyCameraPreview below Lollipop and Camera2Preview
	 * from it. It then attaches this host and opens the controller.
	 */
	public final void initCamera(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			cameraController = new LegacyCameraPreview();
		} else {
			cameraController = new Camera2Preview();
		}

		cameraController.attach(this);
		cameraController.open();
	}

	/**
	 * Opens the gallery picker. A showing camera is hidden and marked for restart, which
	 * onActivityResult carries out if the pick is cancelled. Without read permission, request 1001
	 * is sent with pendingPermissionAction 3, so pickImage runs once permission is granted.
	 */
	public void btnPressed(View v){
		if (cameraActive) {
		    this.hideCamera();
			cameraRestartPending = true;
        }

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				requestPermissions(permissions, 1001);
				pendingPermissionAction = 3;
			} else {
				pickImage();
			}
		} else {
			pickImage();
		}
	}

	/**
	 * Sends the pin options to ColorButtonSellectorActivity (request 1) as eight ints. They are
	 * the line, fill and accent colors; stroke and size as steps between their limits; filled as
	 * 0; expanded as 1; and last-pin visibility. Without a selection the defaults are sent with
	 * visibility 1.
	 */
	public void colorBtnPressed(View v) {
		Intent colorIntent = new Intent(this, ColorButtonSellectorActivity.class);

		boolean lastPinVisible = false;
		int[] pinOptions = {
				PinDefaults.defaultLineColor,
				PinDefaults.defaultFillColor,
				PinDefaults.defaultAccentColor,
				Utils.toStep(PinDefaults.defaultStrokeWidth, 2, 6),
				Utils.toStep(PinDefaults.getDefaultSize(), PinDefaults.getMinSize(), PinDefaults.getMaxSize()),
				PinDefaults.defaultFilled ? 0 : 1,
				PinDefaults.defaultExpanded ? 1 : 0,
				1 };

		if (selectedPin != null) {

			// Visibility is whether the selected pin's end point lies inside the overlay's bounds.
			RectF actionBarRect = new RectF(0, 0, pinView.getWidth(), pinView.getHeight());
			lastPinVisible = actionBarRect.contains((int)selectedPin.endPin.getCenterPointD().x, (int)selectedPin.endPin.getCenterPointD().y);
			pinOptions = new int[] {
					selectedPin.lineColor,
					selectedPin.fillColor,
					selectedPin.accentColor,
					Utils.toStep(selectedPin.strokeWidth, 2, 6),
					Utils.toStep(selectedPin.pinSize, PinDefaults.getMinSize(), PinDefaults.getMaxSize()),
					selectedPin.filled ? 0 : 1,
					selectedPin.expanded ? 1 : 0,
					lastPinVisible ? 1 : 0};
		}
		colorIntent.putExtra("pinOptions", pinOptions);
		startActivityForResult(colorIntent, 1);
	}

	public static void launchSetImage(final MainActivity context, final Bitmap bitmap){
		context.setImage(bitmap);
	}

	/**
	 * Rotates and downscales a captured frame before handing it to setImage, then hides the
	 * camera. A null frame clears the photo.
	 */
	public void setCapturedImage(final Bitmap bitmap){
		Bitmap bitmap_ = null;
		if (bitmap != null) {
			Matrix matrix = new Matrix();

			// With auto-rotate off or the device upright the frame turns 90 degrees. Otherwise it
			// turns by the device rotation plus 90, so ROTATION_270 gives 360.
			if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0
					|| deviceRotation == Surface.ROTATION_0) {
				matrix.postRotate(90);
			} else {
				int rotation = 0;
				switch (deviceRotation) {
					case Surface.ROTATION_90:
						rotation = 90;
						break;
					case Surface.ROTATION_180:
						rotation = 180;
						break;
					case Surface.ROTATION_270:
						rotation = 270;
						break;
				}
				rotation += 90;
				matrix.postRotate(rotation);
			}

			int bitmapTargetWidth = bitmap.getWidth();
			int bitmapTargetHeight = bitmap.getHeight();

			Runtime runtime = Runtime.getRuntime();
			// Free heap in MB is the max heap minus the heap now in use.
			long allocatedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
			long possibleMemory = ((runtime.maxMemory()) / 1048576L) - allocatedMemory;

			int pixelCount = bitmapTargetWidth * bitmapTargetHeight;
			// Integer division: a 4000 by 3000 frame gives 12,000,000 / 146496 = 81, which is
			// compared with the free MB.
			float memoryRatio = pixelCount / 146496;

			// With enough heap, only frames of 25 million pixels or more shrink, by 2.5e7 over the
			// pixel count on each side, so 50 million pixels gives 0.5.
			if (possibleMemory > memoryRatio) {
				if (pixelCount >= 25000000) {
					matrix.postScale(2.5e7f / pixelCount, 2.5e7f / pixelCount);
				}
			} else {
				// Short of heap, the scale is free MB over memoryRatio, so 40 / 81 gives about
				// 0.49. For large frames it is capped by the 2.5e7 factor.
				float imageRatio = possibleMemory / memoryRatio;
				if (pixelCount >= 25000000) {
					imageRatio = imageRatio < (2.5e7f / pixelCount) ? imageRatio : (2.5e7f / pixelCount);
				}
				matrix.postScale(imageRatio, imageRatio);
			}

			// createBitmap applies rotation and scale to the whole frame in one filtered pass.
			bitmap_ = Bitmap.createBitmap(bitmap, 0, 0, bitmapTargetWidth, bitmapTargetHeight, matrix, true);

		}
		setImage(bitmap_);
		hideCamera();

	}
	

	/**
	 * The surface callbacks act only below Lollipop. There, creation hands the controller the
	 * holder, and a change resumes the controller and hands it the holder again.
	 */
	public class CameraSurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (cameraController != null) {
					cameraController.resume();
				}
				if (cameraController != null) {
					cameraController.setHolder(holder);
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (cameraController != null) {
					cameraController.setHolder(holder);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {}
	}


	/**
	 * Tracks the device rotation into deviceRotation for captured photos.
	 */
	public class RotationWatcher extends RotationListener {
		public final MainActivity activity = MainActivity.this;

		public RotationWatcher(Context context) {
			super(context);
		}
	}

	/**
	 * Pauses and drops the controller; later calls do nothing until initCamera builds a new one.
	 */
	public final void releaseCamera(){
		if (cameraController != null) {
			cameraController.pause();
			cameraController = null;
		}
	}
	
	/**
	 * Clearing cameraActive stops onResume from reopening the camera. The callback is detached
	 * before the controller is released and the surface hidden.
	 */
	public final void hideCamera(){
		cameraActive = false;
		cameraHolder.removeCallback(cameraCallback);
		releaseCamera();
		cameraView.setVisibility(View.INVISIBLE);
	}

	public void syncPinToImage() {
		// Without a scroll anchor, the overlay sits at 0,0 and only its layout is refreshed.
		if (scrollAnchor == null) {
			if (pinView.getX() != 0) pinView.setX(0);
			if (pinView.getY() != 0) pinView.setY(0);
			updatePinLayout();
			return;
		}
		// Re-zooms at the current zoom to the anchor when the scroll position object isn't the
		// anchor, then moves the overlay to the image origin.
		if (imageView.getScrollPosition() != scrollAnchor)
			imageView.zoomTo(imageView.currentZoom, scrollAnchor.x, scrollAnchor.y, imageView.currentScaleType);
		pinView.setX(imageView.getImageOrigin().x);
		pinView.setY(imageView.getImageOrigin().y);

		float width = imageView.getImageWidth();
		float height = imageView.getImageHeight();

		// Rescale the pin positions to the new image size
		double ratio;
		// The ratio is the new width over the old width (pinView.scale), or the new height over
		// the old height (pinView.offset) when only the height changed. An old width of 1000 and a
		// new one of 1500 give 1.5, which moves a point at 200,100 to 300,150.
		if (pinView.scale != width) {
			ratio = width / pinView.scale;
		} else if (height == pinView.offset) {
			ratio = 1.0;
		} else {
			ratio = height / pinView.offset;
		}
		// Storing the new size makes a repeat call compute a ratio of 1.
		pinView.scale = width;
		pinView.offset = height;
		// All five points of each pin are scaled by the same ratio.
		for (AnglePinView pin : pinView.pins) {
			DoublePoint anchorCenter = pin.vertexPin.getCenterPointD();
			pin.vertexPin.setCenterPointD(new DoublePoint(anchorCenter.x * ratio, anchorCenter.y * ratio));
			DoublePoint startCenter = pin.startPin.getCenterPointD();
			pin.startPin.setCenterPointD(new DoublePoint(startCenter.x * ratio, startCenter.y * ratio));
			DoublePoint endCenter = pin.endPin.getCenterPointD();
			pin.endPin.setCenterPointD(new DoublePoint(endCenter.x * ratio, endCenter.y * ratio));
			DoublePoint startHandleCenter = pin.startHandle.getCenterPointD();
			pin.startHandle.setCenterPointD(new DoublePoint(startHandleCenter.x * ratio, startHandleCenter.y * ratio));
			DoublePoint endHandleCenter = pin.endHandle.getCenterPointD();
			pin.endHandle.setCenterPointD(new DoublePoint(endHandleCenter.x * ratio, endHandleCenter.y * ratio));
		}
	}


	/**
	 * Asks for a new document named name plus .json. The result comes back as request 43 and goes
	 * to saveDocument.
	 */
	public final void createDocument(String type, String name) {

		Intent saveFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

		saveFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		saveFileIntent.setType(type);
		saveFileIntent.putExtra(Intent.EXTRA_TITLE, name + ".json");

		startActivityForResult(saveFileIntent, 43);
	}

	public static void launchSaveImage(final MainActivity context){
		context.saveImage();
	}

	/**
	 * Blocks touches and locks orientation while SaveImageTask runs on its own thread. The
	 * previous orientation goes with the task so SaveImageDoneTask can restore it.
	 */
	public final void saveImage() {
		final ProgressBar loadIndicator = createLoadingIndicator();

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		);

		final int lastOrientation = getRequestedOrientation();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

		new Thread(new SaveImageTask(MainActivity.this, loadIndicator, lastOrientation)).start();
	}

	/**
	 * Adds a 100 dp indeterminate indicator centered in mainLayout; the done tasks remove it
	 * through its parent.
	 */
	public final ProgressBar createLoadingIndicator() {
		final ProgressBar loadIndicator = new ProgressBar(MainActivity.this, null, android.R.attr.progressBarStyleLarge);
		Drawable indicatorBg = ContextCompat.getDrawable(MainActivity.this, R.drawable.progressdrawable);
		loadIndicator.setIndeterminateDrawable(indicatorBg);
		loadIndicator.setIndeterminate(true);
		loadIndicator.setVisibility(View.VISIBLE);
		loadIndicator.setBackgroundResource(R.drawable.load_indicator_bg);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Utils.dpToPx(100), (int) Utils.dpToPx(100));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(loadIndicator, params);
		return loadIndicator;
	}

	/**
	 * With a pending document, locks orientation and clears image, zoom, selection and pins before
	 * reading on a worker thread. LoadDocumentDoneTask sets orientation again and fills the views.
	 */
	public final void loadDocument() {
		if (pendingUri != null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

			final ProgressBar loadIndicator = createLoadingIndicator();

			imageView.setImageBitmap(null);
			imageView.resetZoom();
			setSelectedPin(null);

			pinView.clearPins();
			updatePinLayout();

			new Thread(new LoadDocumentTask(MainActivity.this, loadIndicator)).start();
		}
	}

	/**
	 * Returns null for empty content or an IOException. Otherwise it decodes as UTF-8 the bytes
	 * read to the end of the stream, whatever available() tells.
	 */
	public String readTextFromUri(Uri uri) {
		String text = null;

		try {
			ContentResolver resolver = getContentResolver();
			InputStream stream = resolver.openInputStream(uri);
			ByteArrayOutputStream input = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = stream.read(buffer)) != -1; ) input.write(buffer, 0, count);
			stream.close();
			text = input.toString("UTF-8");
			if (text.equals("")) text = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return text;
	}


	/**
	 * Captures the image, pins, display scale and scroll offset into a ProjectData on the UI
	 * thread. It is then written on a SaveDocumentTask thread while touches are blocked and
	 * orientation is locked.
	 */
	public final void saveDocument() throws FileNotFoundException {
		if (pendingUri != null) {
			final ProgressBar loadIndicator = createLoadingIndicator();

			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			);

			Bitmap image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			int imageWidth = image != null ? image.getWidth() : (int) imageView.getImageWidth();
			// scaleFactor is the displayed width over the bitmap width: 2160 shown for a
			// 1080-pixel bitmap gives 2.0. With no bitmap the displayed width is used for both.
			double scaleFactor = imageView.getImageWidth() / imageWidth;
			int lastOrientation = getRequestedOrientation();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

			float viewX = Resources.getSystem().getDisplayMetrics().widthPixels / 2f;
			float viewY = Resources.getSystem().getDisplayMetrics().heightPixels / 2f;
			// Offsets are the scroll point in overlay pixels minus half the screen, with y adding
			// half the status bar height. Negative values become 0, and LoadDocumentDoneTask adds
			// the offsets back to the screen centre.
			double xOffset = (imageView.getScrollPosition().x * pinView.getWidth()) - viewX;
			double yOffset = ((imageView.getScrollPosition().y * pinView.getHeight()) - viewY) + Utils.getStatusBarHeight(getWindow()) / 2;

			if (!(xOffset > 0)) xOffset = 0;
			if (!(yOffset > 0)) yOffset = 0;
			DoublePoint scale = new DoublePoint(xOffset, yOffset);
			ProjectData doc = new ProjectData(image, pinView.getPinDoc(), scaleFactor, scale);

			// The stream is opened here on the UI thread and cast to FileOutputStream.
			// SaveDocumentTask writes and closes it; a stream that can't be opened stays null, and
			// the task saves nothing but still lifts the touch block, lock and indicator.
			FileOutputStream stream = null;
			try {
				stream = (FileOutputStream) getContentResolver().openOutputStream(pendingUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			new Thread(new SaveDocumentTask(MainActivity.this, doc, stream, loadIndicator, lastOrientation)).start();

			// pendingUri is cleared once the stream is open, so the next result must set it again.
			pendingUri = null;
		}
	}

	/**
	 * The picked image comes back as request 1000.
	 */
	public final void pickImage() {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 1000);

	}
	/**
	 * Shows a new photo, or none for null, and resets zoom, max zoom (from Utils.maxZoom),
	 * selection and pins. Does nothing before the image and pin views are found.
	 */
	public final void setImage (Bitmap image) {
		if (imageView ==null || pinView ==null)
			return;

		final int lastOrientation = getRequestedOrientation();

		// Orientation rule: portrait without a photo. With a photo it is sensor when auto-rotate
		// is on and portrait when it is off.
		if (image == null) {
			if (lastOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
		} else {

			if (lastOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			} else {
			    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
			}
		}


		imageView.setImageBitmap(image);
		imageView.resetZoom();

		if (image != null) {
			imageView.setMaxZoom(Utils.maxZoom(image.getWidth(), image.getHeight(), imageView.getWidth(), imageView.getHeight()));
		}

		setSelectedPin(null);
		pinView.clearPins();
		// The image view goes back to filling its parent before updatePinLayout sizes the overlay
		// to the image.
		imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		updatePinLayout();
	}

	public static void launchCamera(final MainActivity context){
		context.startCamera();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request 1000 is the image picker. The view is cleared first, and decoding is posted to
		// imageView's queue on the UI thread.
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				imageView.setImageBitmap(null);
				imageView.post(new Runnable() {
					@Override
					public void run() {

						Bitmap bitmap = null;

						Uri selectedImage = intent.getData();

						try {
							Runtime runtime = Runtime.getRuntime();
							long allocatedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
							long possibleMemory = ((runtime.maxMemory()) / 1048576L) - allocatedMemory;

							BitmapFactory.Options options = new BitmapFactory.Options();
							// A bounds-only decode reads the size without allocating pixels.
							options.inJustDecodeBounds = true;
							AssetFileDescriptor fileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImage, "r");
							BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
							int bitmapTargetHeight = options.outHeight;
							int bitmapTargetWidth = options.outWidth;

							int pixelCount = bitmapTargetWidth * bitmapTargetHeight;
							float memoryRatio = pixelCount / 146496;
							float imageRatio;

							// Uses the same heap test as setCapturedImage with a 1.25e7 target.
							// With enough heap, images under 25 million pixels keep the default
							// inSampleSize and decode at full size. Larger ones aim at 1.25e7 over
							// the pixel count on each side, so 50 million pixels gives 0.25.
							if (possibleMemory > memoryRatio) {
								if (pixelCount >= 25000000) {
									imageRatio = 1.25e7f / pixelCount;
									options.inSampleSize = Utils.calculateInSampleSize(options, (int) (bitmapTargetWidth * imageRatio), (int) (bitmapTargetHeight * imageRatio));
								}
							} else {
								imageRatio = possibleMemory / memoryRatio;
								if (pixelCount >= 25000000) {
									imageRatio = imageRatio < 1.25e7f / pixelCount ? imageRatio : (1.25e7f / pixelCount);
								}
								options.inSampleSize = Utils.calculateInSampleSize(options, (int) (bitmapTargetWidth * imageRatio), (int) (bitmapTargetHeight * imageRatio));
							}
							options.inJustDecodeBounds = false;
							bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
							fileDescriptor.close();

						} catch (IOException e) {
							e.printStackTrace();
						}
						// A failed decode leaves bitmap null, so setImage clears the photo.
						launchSetImage(MainActivity.this, bitmap);
					}
				});

			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled pick restarts the camera that btnPressed hid. onActivityResult runs
				// before onResume, so onResume then sees the flag, skips its own restart and
				// clears it.
				if (cameraRestartPending) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        startCamera();
                    } else {
                        cameraView.postDelayed(new Runnable() {
                            public void run() {
                                launchCamera(MainActivity.this);
                            }
                        }, 20);
                    }
				}
			}

		} else {
			if (resultCode == RESULT_OK) {
				// Request 1 is the color screen, and the indexes mean what they mean in
				// colorBtnPressed. Results apply only to a selected pin, and this branch returns
				// before the document checks.
				if (requestCode == 1) {
					// Read the pin options returned by the color activity
					int[] color = intent.getIntArrayExtra("pinOptions");

					if (selectedPin != null) {
						if (selectedPin.lineColor != color[0]) {
							selectedPin.lineColor = color[0];
							selectedPin.parentView.invalidate();
						}
						if (selectedPin.fillColor != color[1]) {
							selectedPin.fillColor = color[1];
							selectedPin.parentView.invalidate();
						}
						if (selectedPin.accentColor != color[2]) {
							selectedPin.accentColor = color[2];
							selectedPin.parentView.invalidate();
						}

						// Steps map back to a stroke between 2 and 6 and a size within the pin
						// limits. The size is clamped and truncated to whole pixels, and only a
						// changed size resizes all five points, their bitmaps and their layouts.
						selectedPin.setStrokeWidth(Utils.fromStep(color[3], 2f, 6f));
						float size = Utils.fromStep(color[4], PinDefaults.getMinSize(), PinDefaults.getMaxSize());
						if (selectedPin.pinSize != size) {
							selectedPin.pinSize = size > PinDefaults.getMaxSize() ? PinDefaults.getMaxSize()
									: size < PinDefaults.getMinSize() ? PinDefaults.getMinSize() : (float) (int) size;
							selectedPin.vertexPin.setCenterPointDWithNewSize(selectedPin.pinSize);
							selectedPin.startPin.setCenterPointDWithNewSize(selectedPin.pinSize);
							selectedPin.endPin.setCenterPointDWithNewSize(selectedPin.pinSize);
							selectedPin.startHandle.setCenterPointDWithNewSize(selectedPin.pinSize);
							selectedPin.endHandle.setCenterPointDWithNewSize(selectedPin.pinSize);
							selectedPin.refreshPinBitmaps();
							selectedPin.vertexPin.getLayoutParams().width = selectedPin.pinSize.intValue();
							selectedPin.vertexPin.getLayoutParams().height = selectedPin.pinSize.intValue();
							selectedPin.startPin.getLayoutParams().width = selectedPin.pinSize.intValue();
							selectedPin.startPin.getLayoutParams().height = selectedPin.pinSize.intValue();
							selectedPin.endPin.getLayoutParams().width = selectedPin.pinSize.intValue();
							selectedPin.endPin.getLayoutParams().height = selectedPin.pinSize.intValue();
							selectedPin.startHandle.getLayoutParams().width = selectedPin.pinSize.intValue();
							selectedPin.startHandle.getLayoutParams().height = selectedPin.pinSize.intValue();
							selectedPin.endHandle.getLayoutParams().width = selectedPin.pinSize.intValue();
							selectedPin.endHandle.getLayoutParams().height = selectedPin.pinSize.intValue();
						}

						// Index 5 is 0 for filled, matching colorBtnPressed.
						Boolean filledCheck = color[5] != 1;
						if (selectedPin.filled != filledCheck) {
							selectedPin.filled = filledCheck;
							selectedPin.refreshPinBitmaps();
						}
						selectedPin.setExpanded(color[6] != 0);
					}
					return;
				}
			}

			// Request 42 opens a project and 43 saves one; each stores the returned URI in
			// pendingUri first.
			if (requestCode == 42 && resultCode == RESULT_OK) {
				pendingUri = null;
				if (intent != null) {
					pendingUri = intent.getData();
					loadDocument();
				}
			} else if (requestCode == 43 && resultCode == RESULT_OK) {

				if (intent != null) {
					pendingUri = intent.getData();
					try {
						saveDocument();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}




	/**
	 * Removes the selected pin's views and rebuilds pins without it, matched by pinIndex. Removing
	 * pin 1 from pins 0, 1, 2 copies 0 to slot 0, steps the index back for 1, and copies 2 to slot
	 * 1. A single pin leaves an empty array.
	 */
	public void removePin(View v) {
		if (selectedPin != null) {
			selectedPin.removeFromParent();
			AnglePinView[] remainingPins = new AnglePinView[pinView.pins.length - 1 > 0 ? pinView.pins.length - 1 : 0];
			int index = 0;
			for (AnglePinView pin : pinView.pins) {
				if (selectedPin.pinIndex != pin.pinIndex) {
					remainingPins[index] = pin;
				} else {
					index--;
				}
				index++;
			}
			pinView.pins = remainingPins;
			pinView.invalidate();
			setSelectedPin(null);
		}
	}

	/**
	 * Syncs first if the overlay was sized for another image size, so the new pin's position is in
	 * current coordinates.
	 */
	public void addPin(View v) {
		if (imageView.getImageWidth() != pinView.scale || imageView.getImageHeight() != pinView.offset) {
			syncPinToImage();
		}

		float x = 0f;
		float y = 0.0f;

		// With a photo, the pin goes at the scroll fraction times the image size, so .5 of 2000
		// gives 1000. Without a photo it goes at the overlay's center.
		if (Utils.hasPhoto(imageView)) {
			x = imageView.getImageWidth() * imageView.getScrollPosition().x;
			y = imageView.getImageHeight() * imageView.getScrollPosition().y;
		} else {
			x = Utils.getCenterX(pinView);
			y = Utils.getCenterY(pinView);
		}

		// The new pin is appended, selected and laid out.
		AnglePinView pin = new AnglePinView(pinView, x, y, pinView.nextPinIndex());
		AnglePinView[] pins = Arrays.copyOf(pinView.pins, pinView.pins.length + 1);
		pins[pins.length - 1] = pin;
		pinView.pins = pins;
		pinView.invalidate();
		setSelectedPin(pin);
		updatePinLayout();
	}

	/**
	 * Selecting the pin that is already selected, including null while none is, does nothing. A
	 * pin activates the remove button at full opacity, and null dims it to half.
	 */
	public void setSelectedPin(AnglePinView pin) {
		if (selectedPin == pin) {
			return;
		}

		selectedPin = pin;

		if (pin == null) {
			removePinButton.setActivated(false);
			removePinButton.setAlpha(.5f);
		} else {
			removePinButton.setActivated(true);
			removePinButton.setAlpha(1.0f);
		}

	}

	/**
	 * Without a photo, the anchor is dropped and the overlay fills its parent (-1 is
	 * MATCH_PARENT). With one, a missing anchor starts at the center if the image has no width
	 * yet, else at the scroll position, and an existing anchor becomes the scroll position. The
	 * overlay is resized to the image when its height differs.
	 */
	public void updatePinLayout() {
		if (!Utils.hasPhoto(imageView)) {
			scrollAnchor = null;

			if (pinView.getLayoutParams().height != -1) {
				pinView.getLayoutParams().height = -1;
				pinView.getLayoutParams().width = -1;
			}

		} else {
			scrollAnchor = scrollAnchor == null ? (imageView.getImageWidth() <= 0 ? new PointF(.5f, .5f) : new PointF(imageView.getScrollPosition().x, imageView.getScrollPosition().y)) : imageView.getScrollPosition();

			if (pinView.getLayoutParams().height != imageView.getImageHeight()) {

				float height = imageView.getImageHeight();
				float width = imageView.getImageWidth();

				pinView.getLayoutParams().height = (int) (height);
				pinView.getLayoutParams().width = (int) (width);
			}
		}
		pinView.requestLayout();
	}

	@Override
	public Context getContext() {
		return MainActivity.this;
	}

	/**
	 * Reapplies the orientation rule: portrait with no photo, and with a photo, sensor when
	 * auto-rotate is on and portrait when it is off. Each branch returns early when nothing needs
	 * to change.
	 */
	@Override
	public void refresh() {
		if (!Utils.hasPhoto(imageView)) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				return;
			}
		} else {

			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				return;
			}
			if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0) {
				return;
			}
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activityListener.unregister(this);
	}

	/**
	 * Reapplies immersive mode each time focus returns, with the same flags or insets calls as
	 * onCreate.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int currentSdk = Build.VERSION.SDK_INT;
		if (hasFocus && currentSdk < Build.VERSION_CODES.R) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasFocus) {
			getWindow().setDecorFitsSystemWindows(false);
			final WindowInsetsController controller = getWindow().getInsetsController();

			if (controller != null) {
				controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
				controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
			}
		}
	}

	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// Only the first result is checked: CAMERA for 200 and READ_EXTERNAL_STORAGE for 1001. A
		// denied camera hides the camera, and a granted storage request runs the saved
		// pendingPermissionAction.
		switch (requestCode) {
			case 200: {
				if (grantResults.length > 0) {
					if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this, "You can't use camera without permission", Toast.LENGTH_SHORT).show();
						hideCamera();
					}
				}
				break;
			}
			case 1001: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					switch (pendingPermissionAction) {
						case 0:
							createDocument("application/json", getApplicationContext().getString(R.string.project));
							break;
						case 1:
							saveImage();
							break;
						case 2:
							Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
							openIntent.addCategory(Intent.CATEGORY_OPENABLE);
							openIntent.setType("application/*");
							startActivityForResult(openIntent, 42);
							break;
						case 3:
							pickImage();
							break;
					}
				} else {
					Toast.makeText(this, "Permission denied!", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
