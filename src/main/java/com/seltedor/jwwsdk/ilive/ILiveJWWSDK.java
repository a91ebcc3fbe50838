/*
 * Static facade that lets a game activity log in to a live video service, join a room as a viewer,
 * show the first remote video, switch roles, record and leave. init must run first, because it
 * stores the activity that most methods use to post SDK work to the UI thread. playStream chains
 * login and joinRoom and turns SDK callbacks into the simpler ILiveJWWCallback. The results of
 * logout, exit and stop-recording are only printed or ignored.
 */
package com.seltedor.jwwsdk.ilive;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.seltedor.jwwsdk.ilive.player.PlayerActivity;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLog;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRecordOption;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.ilivesdk.view.VideoListener;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;
import com.tencent.qalsdk.sdk.MsfSdkUtils;

import java.util.List;

public class ILiveJWWSDK {
	private static final String TAG = "ILiveJWWSDK";

	/**
	 * Set only by init. Methods that use it throw NullPointerException before init, except
	 * onResume and onPause, which check for null.
	 */
	private static Activity mGameActivity = null;

	public static void init(Activity activity, final int appID,
			final int accountType) {
		Log.d(TAG, "init: appid=" + appID);

		mGameActivity = activity;

		// The core SDK is set up only in the main process, while ILVLiveManager below is set up in
		// every process. runOnUiThread runs the task at once on the UI thread and queues it
		// otherwise, so when init is called from another thread, initSdk may run after
		// ILVLiveManager.init.
		if (MsfSdkUtils.isMainProcess(mGameActivity.getApplicationContext())) {
			ILiveLog.setLogPrint(false);
			ILiveLog.setLogLevel(ILiveLog.TILVBLogLevel.DEBUG);

			mGameActivity.runOnUiThread(new Runnable() {
				public void run() {
					ILiveSDK.getInstance().initSdk(
							mGameActivity.getApplicationContext(), appID,
							accountType);
				}
			});
		}

		ILVLiveConfig liveConfig = new ILVLiveConfig();
		ILVLiveManager.getInstance().init(liveConfig);
	}

	/**
	 * Gives the root view to the live manager and lays out sub-views at the given size with zero
	 * margins, with rotation resizing turned off.
	 */
	public static void initRootView(AVRootView avRootView, int subWidth,
			int subHeight) {
		ILVLiveManager.getInstance().setAvVideoView(avRootView);
		avRootView.setSubMarginX(0);
		avRootView.setSubMarginY(0);
		avRootView.setSubWidth(subWidth);
		avRootView.setSubHeight(subHeight);
		avRootView.setReRotationResize(false);
	}

	/**
	 * onSuccess and onError report playStream's login-and-join result. onFirstFrameRecved fires
	 * later, from the first video view's listener.
	 */
	public interface ILiveJWWCallback {
		void onSuccess();

		void onError(String errorInfo);

		void onFirstFrameRecved();
	}
	
	/**
	 * Starts PlayerActivity from the stored activity, with the URL in the "url" extra.
	 */
	public static void playbackVideo(String url){
		Intent openPlayer = new Intent(mGameActivity, PlayerActivity.class);
		openPlayer.putExtra("url", url);
		mGameActivity.startActivity(openPlayer);
	}

	/**
	 * Logs in only when no session exists, then joins the room. A login or join failure reaches
	 * callback.onError.
	 */
	public static void playStream(final String userId, final String userSig,
			final int roomId, final ILiveJWWCallback callback) {
		if (!ILiveLoginManager.getInstance().isLogin()) {
			loginILive(userId, userSig, new ILiveCallBack() {
				@Override
				public void onSuccess(Object data) {
					// callback is also passed as joinRoom's frame callback, so the same object
					// receives the first-frame event.
					joinRoom(roomId, callback,
							new ILiveCallBack() {
								@Override
								public void onSuccess(Object data) {
									System.out.println("joinRoom onSuccess");
									callback.onSuccess();
								}

								@Override
								public void onError(String module, int errCode,
										String msg) {
									System.out.println("joinRoom failed:"
											+ errCode + "," + msg);
									callback.onError(msg);
								}
							});
				}

				@Override
				public void onError(String module, int errCode, String msg) {
					System.out.println("login failed:" + errCode + "," + msg);
					// Only msg is passed on; module and errCode are only printed.
					callback.onError(msg);
				}
			});
		} else {
			joinRoom(roomId, callback, new ILiveCallBack() {
				@Override
				public void onSuccess(Object data) {
					System.out.println("joinRoom onSuccess");
					callback.onSuccess();
				}

				@Override
				public void onError(String module, int errCode, String msg) {
					System.out.println("joinRoom failed:" + errCode + "," + msg);
					callback.onError(msg);
				}
			});
		}
	}

	private static void loginILive(final String userId, final String userSig,
			final ILiveCallBack callback) {
		Log.d(TAG, "loginILive: userId=" + userId);
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				ILiveLoginManager.getInstance().iLiveLogin(userId, userSig,
						callback);
			}
		});
	}

	public static void enableCamera(final boolean enable) {
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The camera id is read when the task runs, so the toggle applies to whichever
				// camera is current at that moment.
				int curCameraId = ILiveRoomManager.getInstance()
						.getCurCameraId();
				ILiveRoomManager.getInstance()
						.enableCamera(curCameraId, enable);
			}
		});
	}

	public static void logoutILive() {
		Log.d(TAG, "logoutILive");
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Both outcomes are ignored, so callers get no signal of success or failure.
				ILiveLoginManager.getInstance().iLiveLogout(
						new ILiveCallBack() {
							@Override
							public void onSuccess(Object data) {
							}

							@Override
							public void onError(String module, int errCode,
									String errMsg) {
							}
						});
			}
		});
	}

	public static void joinRoom(final int roomId,	
			final ILiveJWWCallback frameCallback,
			final ILiveCallBack callback) {
		Log.d(TAG, "joinRoom: roomId=" + roomId);

		// The room is joined with camera and microphone off under the "Guest" role, which is the
		// role downToNorMember returns to.
		final ILVLiveRoomOption memberOption = (ILVLiveRoomOption) new ILVLiveRoomOption("")
				.autoCamera(false).controlRole("Guest").authBits(170L)
				.videoRecvMode(1)
				.autoMic(false);

		memberOption
				.exceptionListener(new ILiveRoomOption.onExceptionListener() {
					@Override
					public void onException(int code, int subCode, String msg) {
						System.out.println(msg);
					}
				});

		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
			try {
					ILVLiveManager.getInstance().joinRoom(roomId, memberOption,
							new ILiveCallBack() {
								@Override
								public void onSuccess(Object data) {
									ILiveRoomManager.getInstance().getRoomView()
											.setVisibility(View.VISIBLE);
									ILiveRoomManager.getInstance().getRoomView()
											.setAutoOrientation(false);

									AVVideoView videoView = ILiveRoomManager
											.getInstance().getRoomView()
											.getViewByIndex(0);

									// If index 0 has no view, no listener or rotation is set and
									// frameCallback never gets a first-frame event, but
									// callback.onSuccess still runs.
									if (videoView != null) {
										videoView.setVideoListener(new VideoListener() {
											@Override
											public void onHasVideo(String identifier,
													int srcType) {
												System.out.println("onHasVideo:"+identifier);
											}

											@Override
											public void onNoVideo(String identifier,
													int srcType) {
												System.out.println("onNoVideo:"+identifier);
											}

											@Override
											public void onFirstFrameRecved(
													int renderId, int renderType,
													int delay, String streamId) {
												frameCallback.onFirstFrameRecved();
											}
										});

										// The rotation is fixed at 270, and both render modes use
										// SCALE_TO_FIT whatever the stream's direction relative to
										// the view.
										videoView.setRotate(true);
										videoView.setRotation(270);
										videoView
												.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
										videoView
												.setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
									}

									callback.onSuccess(data);
								}

								@Override
								public void onError(String module, int errCode,
										String errMsg) {
									callback.onError(module, errCode, errMsg);
								}
							});
				} catch (Exception e) {
					// An exception thrown synchronously by joinRoom is only printed, and neither
					// callback hears of it.
					e.printStackTrace();
					System.out.println("加入房间异常");
				}

			}
		});
	}

	public static void upToVideoMember(
			final ILiveCallBack callback, final boolean enableRecording) {
		Log.d(TAG, "upToVideoMember");
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Promotes the member to the "LiveGuest" role, recording when enableRecording is
				// set. The result goes to callback.
				ILVLiveManager.getInstance().upToVideoMember("LiveGuest", enableRecording,
						false, callback);
			}
		});
	}

	public static void downToNorMember(final ILiveCallBack callback) {
		Log.d(TAG, "downToNorMember");
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				ILVLiveManager.getInstance().downToNorMember("Guest", callback);
			}
		});
	}

	public static void exitRoom() {
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The view is hidden before the exit call, so it disappears even if the exit
				// fails. The outcome is only printed.
				ILiveRoomManager.getInstance().getRoomView()
						.setVisibility(View.GONE);
				ILiveRoomManager.getInstance().exitRoom(new ILiveCallBack() {
					@Override
					public void onSuccess(Object data) {
						System.out.println("退出房间成功");
					}

					@Override
					public void onError(String module, int errCode,
							String errMsg) {
						System.out.println("退出房间失败：" + errCode+","+errMsg);
					}
				});
			}
		});
	}

	/**
	 * Unlike the other room calls, this runs on the caller's thread.
	 */
	public static void startRecordVideo(String recordName, ILiveCallBack callback) {
		ILiveRecordOption option = new ILiveRecordOption();
		option.fileName(recordName);
		ILiveRoomManager.getInstance().startRecordVideo(option, callback);
	}

	public static void stopRecordVideo() {
		// Both the list passed to onSuccess and any error are discarded.
		ILiveRoomManager.getInstance().stopRecordVideo(
				new ILiveCallBack<List<String>>(){

					@Override
					public void onSuccess(List<String> data) {
					}

					@Override
					public void onError(String module, int errCode, String errMsg) {
					}
			
		});
	}

	private static void showToast(final String msg) {
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mGameActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Parses a lowercase hex string such as "0x1f" into a byte.
	private static byte string2Byte(String str) {
		byte result = 0;
		if (str == null || str.equals("")) {
			return result;
		}
		// Everything up to and including the first 'x' is skipped. With no 'x', indexOf gives -1
		// and the whole string is read.
		String strChar = str.substring(str.indexOf('x') + 1);
		// Digits are read right to left while j grows through 1, 16, 256. For "0x1f", f adds 15*1
		// and 1 adds 1*16, giving 31. The compound += narrows the result to byte at each step, so
		// "0xff" gives 15 and then (byte)255, which is -1.
		for (int i = strChar.length() - 1, j = 1; i >= 0; i--, j *= 16) {
			int ch = strChar.charAt(i) >= 'a' ? (strChar.charAt(i) - 'a' + 10)
					: (strChar.charAt(i) - '0');
			result += (ch * j);
		}
		return result;
	}

	/**
	 * Runs only after init has stored an activity. Each SDK call is wrapped so that a failure is
	 * printed instead of being thrown to the lifecycle caller.
	 */
	public static void onResume() {
		if (mGameActivity != null) {
			try {
				ILVLiveManager.getInstance().onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ILVLiveManager.getInstance().onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onPause() {
		if (mGameActivity != null) {
			try {
				ILVLiveManager.getInstance().onPause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
