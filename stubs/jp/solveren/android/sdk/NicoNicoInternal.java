/*
 * Stand-in for the SDK's core, the client of the live-streaming service (sign-in, portal and
 * publish screens, comment server, camera, encoder, speech), which is not in the tree. It keeps
 * the state set on it, its publisher, speaker and camera, and fires the listener's events as each
 * call implies. Each SDK screen is a plain dialog titled with its kind; closing it hides the
 * screen. Speech goes to the device's text-to-speech engine.
 */
package jp.solveren.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.solveren.android.sdk.internal.CompositionLayoutInfo;

public class NicoNicoInternal extends NicoNico {

    // Length of the programs the service opens, in seconds
    static final int PROGRAM_SECONDS = 30 * 60;

    // The account the service's sign-in screen returns; none unless one is set
    static NicoNicoUser account;

    static NicoNicoInternal instance;

    private Activity activity;
    private String clientId;
    private String clientSecret;
    private NicoNicoFeatures features;
    private boolean enabled;
    private ConfigurationMode configurationMode = ConfigurationMode.Debug;
    private NicoNicoEventListener eventListener;
    private NicoNicoUser currentUser;
    private Speaker speaker;
    private Camera camera;
    private Publisher publisher;
    private Dialog view;
    private Dialog childView;
    private int programs;

    public static NicoNicoInternal getInstance() {
        if (instance == null) {
            instance = new NicoNicoInternal();
        }
        return instance;
    }

    public static String getVersion() {
        return "1.0.0";
    }

    public static void initialize(Activity activity, String clientApplicationKey, String clientApplicationSecret, NicoNicoFeatures features) {
        NicoNicoInternal sdk = getInstance();
        sdk.activity = activity;
        sdk.clientId = clientApplicationKey;
        sdk.clientSecret = clientApplicationSecret;
        sdk.features = features;
        if (sdk.camera == null) {
            sdk.camera = sdk.new Camera();
            sdk.speaker = new Speaker(activity.getApplicationContext());
        }
        sdk.enabled = true;
    }

    public static boolean isEnabled() {
        return getInstance().enabled;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getClientSecret() {
        return clientSecret;
    }

    @Override
    public NicoNicoUser getCurrentUser() {
        return currentUser;
    }

    @Override
    public ConfigurationMode getConfigurationMode() {
        return configurationMode;
    }

    @Override
    public void setConfigurationMode(ConfigurationMode configurationMode) {
        this.configurationMode = configurationMode;
    }

    @Override
    public NicoNicoSpeaker getSpeaker() {
        return speaker;
    }

    @Override
    public NicoNicoPublisher getPublisher() {
        return publisher;
    }

    @Override
    public NicoNicoEventListener getEventListener() {
        return eventListener;
    }

    @Override
    public void setEventListener(NicoNicoEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public NicoNicoCamera getCamera() {
        return camera;
    }

    @Override
    public void authenticateWithCompletionHandler(AuthenticationListener handler) {
        currentUser = account;
        handler.onAuthenticationFinished(currentUser);
    }

    @Override
    public void destroySession() {
        currentUser = null;
    }

    @Override
    public boolean isViewVisible() {
        return view != null;
    }

    @Override
    public boolean isChildViewVisible() {
        return childView != null;
    }

    @Override
    public boolean showPublishMenu() {
        return show(NicoNicoView.PublishMenu);
    }

    @Override
    public boolean showPublishView() {
        return showPublishViewWithTitle("", "", new ArrayList<String>());
    }

    /**
     * Broadcasting needs a signed-in user; the screen opens a program for them and the publisher
     * is ready at once.
     */
    @Override
    public boolean showPublishViewWithTitle(String title, String description, List<String> tags) {
        if (!enabled) {
            return false;
        }
        if (currentUser == null) {
            eventListener.niconicoDidFailWithError(new NicoNicoError(NicoNicoErrorCode.NotAuthenticated, "Sign in before publishing"));
            return false;
        }
        if (!show(NicoNicoView.Publish)) {
            return false;
        }
        publisher = new Publisher(title, description, tags);
        eventListener.niconicoReadyForPublishing(publisher);
        return true;
    }

    @Override
    public boolean showPortalViewWithPickUpContents(List<String> pickUpContents) {
        return show(NicoNicoView.Portal);
    }

    @Override
    public boolean showPortalViewWithPickUpContents(List<String> pickUpContents, String title, String description, List<String> standardTags) {
        return show(NicoNicoView.Portal);
    }

    /**
     * Shows a screen, as a child over the screen already shown, if any.
     */
    private boolean show(NicoNicoView kind) {
        if (!enabled || childView != null) {
            return false;
        }
        final boolean child = view != null;
        Dialog dialog = new Dialog(activity) {
            @Override
            public void dismiss() {
                if (child) {
                    eventListener.niconicoWillHideChildView();
                    super.dismiss();
                    childView = null;
                    eventListener.niconicoDidHideChildView();
                } else {
                    if (childView != null) {
                        childView.dismiss();
                    }
                    eventListener.niconicoWillHideView();
                    super.dismiss();
                    view = null;
                    eventListener.niconicoDidHideView();
                }
            }
        };
        dialog.setTitle(kind.name());
        if (child) {
            eventListener.niconicoWillShowChildView(kind);
            childView = dialog;
            dialog.show();
            eventListener.niconicoDidShowChildView(kind);
        } else {
            eventListener.niconicoWillShowView();
            view = dialog;
            dialog.show();
            eventListener.niconicoDidShowView();
        }
        return true;
    }

    private class Publisher implements NicoNicoPublisher {

        private final NicoNicoPublishProgram program = new NicoNicoPublishProgram();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private NicoNicoPublisherCameraMode cameraMode = NicoNicoPublisherCameraMode.Both;
        private NicoNicoPublisherQuality quality = NicoNicoPublisherQuality.QualityMedium;
        private NicoSolveRenCompositionLayout videoCompositionLayout = new NicoSolveRenCompositionLayout(NicoSolveRenCompositionLayoutPattern.LandscapeTopLeft, 0);
        private boolean publishing;
        private boolean paused;
        private float liveAudioVolume = 1.0f;
        private boolean commentVisible = features.getEnableRenderingCommentsForPublish();
        private final Rect commentStageRect = new Rect();
        private long elapsedTime;

        // Each second on air: the times, a dummy comment if the features ask for them, the
        // notice before the end, and the end
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                elapsedTime++;
                program.remainingTime--;
                eventListener.niconicoDidUpdateElapsedTime(elapsedTime, program.remainingTime);
                if (features.getShouldGenerateDummyCommentsForPublishing()) {
                    int number = ++program.statistics.commentCount;
                    eventListener.niconicoDidReceiveComment(new NicoNicoComment(Color.WHITE, number, NicoNicoComment.Position.Middle, NicoNicoComment.Size.Medium, "Comment " + number, vpos(), false));
                    eventListener.niconicoDidUpdateProgramStatistics(program.statistics);
                }
                if (program.remainingTime == features.getProgramEndPrenoticeTime()) {
                    eventListener.niconicoProgramEndPrenotice();
                }
                if (program.remainingTime > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    stopPublishing();
                }
            }
        };

        Publisher(String title, String description, List<String> tags) {
            program.programId = String.valueOf(++programs);
            program.title = title;
            program.programDescription = description;
            program.tags = tags;
            program.user = currentUser;
            program.thumbnailURL = currentUser.getThumbnailURL();
            program.community = new NicoNicoPublishProgram.Community(currentUser.getUserId(), currentUser.getNickName(), currentUser.getThumbnailURL());
            program.beginDate = Calendar.getInstance();
            program.endDate = (Calendar) program.beginDate.clone();
            program.endDate.add(Calendar.SECOND, PROGRAM_SECONDS);
            program.remainingTime = PROGRAM_SECONDS;
            program.timeshiftEnabled = true;
        }

        private int vpos() {
            return (int) elapsedTime * 100;
        }

        @Override
        public NicoNicoPublishProgram getProgram() {
            return program;
        }

        @Override
        public NicoNicoPublisherCameraMode getCameraMode() {
            return cameraMode;
        }

        @Override
        public void setCameraMode(NicoNicoPublisherCameraMode cameraMode) {
            this.cameraMode = cameraMode;
        }

        @Override
        public void setCameraMode(NicoNicoPublisherCameraMode cameraMode, SetCameraModeCompletionHandler handler) {
            this.cameraMode = cameraMode;
            handler.onComplete();
        }

        @Override
        public NicoNicoPublisherQuality getQuality() {
            return quality;
        }

        @Override
        public void setQuality(NicoNicoPublisherQuality quality) {
            this.quality = quality;
        }

        @Override
        public NicoSolveRenCompositionLayout getVideoCompositionLayout() {
            return videoCompositionLayout;
        }

        @Override
        public void setVideoCompositionLayout(NicoSolveRenCompositionLayout videoCompositionLayout) {
            this.videoCompositionLayout = videoCompositionLayout;
            CompositionLayoutInfo.getInstance().setPattern(videoCompositionLayout.getLayoutPattern());
        }

        @Override
        public boolean startPublishing() {
            if (publishing || program.remainingTime <= 0) {
                return false;
            }
            eventListener.niconicoDidBeginWaitingForPublishing();
            publishing = true;
            eventListener.niconicoDidStartPublishing();
            handler.postDelayed(tick, 1000);
            return true;
        }

        @Override
        public boolean stopPublishing() {
            if (!publishing) {
                return false;
            }
            handler.removeCallbacks(tick);
            publishing = false;
            paused = false;
            eventListener.niconicoDidFinishPublishing();
            return true;
        }

        @Override
        public boolean isPublishing() {
            return publishing;
        }

        @Override
        public boolean pausePublishing() {
            if (!publishing || paused) {
                return false;
            }
            paused = true;
            eventListener.niconicoDidPausePublishing();
            return true;
        }

        @Override
        public boolean restartPublishing() {
            if (!paused) {
                return false;
            }
            paused = false;
            eventListener.niconicoDidResumePublishing();
            return true;
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        // The microphone is the camera's
        @Override
        public float getMicrophoneGain() {
            return camera.getMicrophoneGain();
        }

        @Override
        public void setMicrophoneGain(float microphoneGain) {
            camera.setMicrophoneGain(microphoneGain);
        }

        @Override
        public float getLiveAudioVolume() {
            return liveAudioVolume;
        }

        @Override
        public void setLiveAudioVolume(float volume) {
            liveAudioVolume = volume;
        }

        @Override
        public boolean isCommentVisible() {
            return commentVisible;
        }

        @Override
        public void setCommentVisible(boolean commentVisible) {
            this.commentVisible = commentVisible;
        }

        @Override
        public Rect getCommentStageRect() {
            return commentStageRect;
        }

        @Override
        public void setCommentStageRect(int x, int y, int width, int height) {
            commentStageRect.set(x, y, x + width, y + height);
        }

        /**
         * The comment server takes the broadcaster's comments only while the program is on air,
         * and sends each back as received.
         */
        @Override
        public void postBroadcasterCommentText(String comment, PostBroadcasterCommentTextCompletionHandler handler) {
            if (!publishing) {
                handler.onComplete(new NicoNicoError(NicoNicoErrorCode.NotOnAir, "The program is not on air"));
                return;
            }
            handler.onComplete(null);
            int number = ++program.statistics.commentCount;
            eventListener.niconicoDidReceiveBroadcasterComment(new NicoNicoBroadcasterComment(number, comment, vpos()), elapsedTime * 1000);
            eventListener.niconicoDidUpdateProgramStatistics(program.statistics);
        }

        @Override
        public long getElapsedTime() {
            return elapsedTime;
        }

        @Override
        public long getRemainingTime() {
            return program.remainingTime;
        }
    }

    private class Camera implements NicoNicoCamera {

        private boolean previewVisible = true;
        private OverlapPreviewGravity previewGravity = OverlapPreviewGravity.BottomRight;
        private int framesPerSecond = 30;
        private float microphoneGain = 1.0f;
        private float previewMargin;
        private float previewPositionX;
        private float previewPositionY;
        private float previewWidth;
        private float previewHeight;
        private int previewBorderColor = Color.WHITE;
        private float previewBorderWidth;

        // The camera runs while a broadcast with pictures is on air
        @Override
        public boolean isRunning() {
            return publisher != null && publisher.isPublishing()
                    && (publisher.getCameraMode() == NicoNicoPublisher.NicoNicoPublisherCameraMode.CameraOnly
                    || publisher.getCameraMode() == NicoNicoPublisher.NicoNicoPublisherCameraMode.Both);
        }

        @Override
        public boolean isAudioRecordingSupported() {
            return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        }

        @Override
        public boolean isVideoRecordingSupported() {
            return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }

        @Override
        public boolean isPreviewVisible() {
            return previewVisible;
        }

        @Override
        public void setPreviewVisible(boolean visible) {
            previewVisible = visible;
        }

        @Override
        public OverlapPreviewGravity getPreviewGravity() {
            return previewGravity;
        }

        @Override
        public void setPreviewGravity(OverlapPreviewGravity gravity) {
            previewGravity = gravity;
        }

        @Override
        public int getFramesPerSecond() {
            return framesPerSecond;
        }

        @Override
        public void setFramesPerSecond(int framesPerSecond) {
            this.framesPerSecond = framesPerSecond;
        }

        @Override
        public float getMicrophoneGain() {
            return microphoneGain;
        }

        @Override
        public void setMicrophoneGain(float microphoneGain) {
            this.microphoneGain = microphoneGain;
        }

        @Override
        public float getPreviewMargin() {
            return previewMargin;
        }

        @Override
        public void setPreviewMargin(float margin) {
            previewMargin = margin;
        }

        @Override
        public float getPreviewPositionX() {
            return previewPositionX;
        }

        @Override
        public void setPreviewPositionX(float x) {
            previewPositionX = x;
        }

        @Override
        public float getPreviewPositionY() {
            return previewPositionY;
        }

        @Override
        public void setPreviewPositionY(float y) {
            previewPositionY = y;
        }

        @Override
        public float getPreviewWidth() {
            return previewWidth;
        }

        @Override
        public void setPreviewWidth(float width) {
            previewWidth = width;
        }

        @Override
        public float getPreviewHeight() {
            return previewHeight;
        }

        @Override
        public void setPreviewHeight(float height) {
            previewHeight = height;
        }

        @Override
        public int getPreviewBorderColor() {
            return previewBorderColor;
        }

        @Override
        public void setPreviewBorderColor(int alpha, int red, int green, int blue) {
            previewBorderColor = Color.argb(alpha, red, green, blue);
        }

        @Override
        public float getPreviewBorderWidth() {
            return previewBorderWidth;
        }

        @Override
        public void setPreviewBorderWidth(float borderWidth) {
            previewBorderWidth = borderWidth;
        }
    }

    private static class Speaker implements NicoNicoSpeaker {

        private final TextToSpeech tts;
        // Unavailable until the engine reports it is ready
        private int status = TextToSpeech.ERROR;
        private boolean enabled;
        private float volume = 1.0f;
        private float speed = 1.0f;
        private float pitch = 1.0f;

        Speaker(Context context) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    Speaker.this.status = status;
                }
            });
        }

        @Override
        public float getVolume() {
            return volume;
        }

        @Override
        public void setVolume(float volume) {
            this.volume = volume;
        }

        @Override
        public float getSpeed() {
            return speed;
        }

        @Override
        public void setSpeed(float speed) {
            this.speed = speed;
            tts.setSpeechRate(speed);
        }

        @Override
        public float getPitch() {
            return pitch;
        }

        @Override
        public void setPitch(float pitch) {
            this.pitch = pitch;
            tts.setPitch(pitch);
        }

        @Override
        public void checkAvailability(CheckAvailabilityCompletionHandler handler) {
            handler.onComplete(status == TextToSpeech.SUCCESS ? null : new NicoNicoError(NicoNicoErrorCode.SpeakerUnavailable, "No text-to-speech engine"));
        }

        @Override
        public void setEnabled(boolean isEnabled, SetEnabledCompletionHandler handler) {
            setEnabled(isEnabled);
            handler.onComplete();
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void setEnabled(boolean value) {
            enabled = value;
        }

        @Override
        public void speakWithText(String text) {
            if (enabled) {
                speak(text, TextToSpeech.QUEUE_ADD);
            }
        }

        // Speaks at once, also while disabled
        @Override
        public void forceSpeakWithText(String text) {
            speak(text, TextToSpeech.QUEUE_FLUSH);
        }

        @Override
        public void stop() {
            tts.stop();
        }

        // The engine drops its waiting speeches only together with the current one
        @Override
        public void clearSpeeches() {
            tts.stop();
        }

        private void speak(String text, int queueMode) {
            Bundle params = new Bundle();
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
            tts.speak(text, queueMode, params, null);
        }
    }
}
