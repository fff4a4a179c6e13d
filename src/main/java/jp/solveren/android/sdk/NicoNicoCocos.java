/*
 * Bridges native game code and the NicoNico live-broadcasting SDK through static methods. Native
 * code calls in to set up the SDK, query the user, program and publisher, and drive the publisher,
 * camera and speaker, while SDK events come back through a listener that forwards each one to a
 * native method of matching name. Setup needs two calls in either order: setActivity for the
 * activity and handler, and initialize(String, String) for the client credentials; whichever
 * arrives second runs initialize(), which posts SDK setup to the handler. The publisher is
 * captured only when the SDK reports it ready, and until then publisher and program queries return
 * 0, false, empty strings or an empty array. Enums leave Java as ordinals and arrive from native
 * code as integer codes mapped by switch statements.
 */
package jp.solveren.android.sdk;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NicoNicoCocos {

    public final static String TAG = NicoNicoCocos.class.getSimpleName();

    /**
     * Both credentials stay null until initialize(String, String) stores them; initialize() and
     * setActivity return early while either is null, so no SDK setup happens before credentials
     * arrive.
     */
    static String stateClientId = null;
    static String stateClientSecret = null;
    /**
     * Assigned only by setActivity, alongside the handler; the posted setup passes it to
     * NicoNico.initialize.
     */
    static Activity stateActivity = null;
    /**
     * Its thread runs SDK setup, configuration mode changes, authentication and session teardown.
     * setConfigurationMode, authenticateWithCompletionHandler and destroySession call post on it
     * with no null check, so setActivity has to run before any of them or they throw
     * NullPointerException.
     */
    private static Handler stateHandler = null;
    /**
     * Rebuilt on every initialize() call that passes its guard, and handed to the SDK from the
     * posted setup.
     */
    static NicoNicoEventListener nicoNicoEventListener = null;
    /**
     * Null until the SDK's ready-for-publishing callback stores it; every publisher_ and program_
     * method, along with getQuality and the community and statistics getters, checks it before
     * use.
     */
    static NicoNicoPublisher statePublisher = null;
    /**
     * Left null unless createFeatures runs first; initialize() substitutes DefaultNicoNicoFeatures
     * when it is still null.
     */
    static NicoNicoFeatures stateFeatures = null;

    /**
     * Builds the SDK listener as an anonymous class that flattens each event's objects into
     * primitives and strings, since the native declarations take nothing else. Only the publisher
     * object is kept, in statePublisher; statistics and child views are dropped, so native code
     * reads such data back through the static getters.
     */
    private static void createEventListener() {

        nicoNicoEventListener = new NicoNicoEventListener() {

            @Override
            public final void niconicoDidHideView() {
                // The view and child-view events carry no payload and map one to one onto native
                // methods.
                nativeNiconicoDidHideView();
            }

            @Override
            public final void niconicoDidShowView() {
                nativeNiconicoDidShowView();
            }

            @Override
            public final void niconicoWillShowView() {
                nativeNiconicoWillShowView();
            }

            @Override
            public final void niconicoWillHideView() {
                nativeNiconicoWillHideView();
            }

            @Override
            public final void niconicoDidHideChildView() {
                nativeNiconicoDidHideChildView();
            }

            @Override
            public final void niconicoDidShowChildView(NicoNicoView childView) {
                // The child view argument is not forwarded; native code learns only that a child
                // view appeared.
                nativeNiconicoDidShowChildView();
            }

            @Override
            public final void niconicoWillShowChildView(NicoNicoView childView) {
                nativeNiconicoWillShowChildView();
            }

            @Override
            public final void niconicoWillHideChildView() {
                nativeNiconicoWillHideChildView();
            }

            @Override
            public final void niconicoReadyForPublishing(NicoNicoPublisher publisher) {
                // The publisher is stored before the native call so that native code handling this
                // event can already use the publisher_ and program_ methods; in the other order
                // those calls would still see null and return defaults.
                statePublisher = publisher;
                nativeNiconicoReadyForPublishing();
            }

            @Override
            public final void niconicoDidPausePublishing() {
                nativeNiconicoDidPausePublishing();
            }

            @Override
            public final void niconicoDidResumePublishing() {
                nativeNiconicoDidResumePublishing();
            }

            @Override
            public final void niconicoDidFinishPublishing() {
                nativeNiconicoDidFinishPublishing();
            }

            @Override
            public void niconicoDidStartPublishing() {
                nativeNiconicoDidStartPublishing();
            }

            @Override
            public final void niconicoDidUpdateProgramStatistics(NicoNicoProgramStatistics statistics) {
                // The statistics object is not forwarded; native code can read counts through
                // getWatchCount, getCommentCount and getTimeshiftReservationCount, which query the
                // stored publisher's program.
                nativeNiconicoDidUpdateProgramStatistics();
            }

            @Override
            public void niconicoDidUpdateElapsedTime(long elapsedTime, long remainingTime) {
                // Both values are passed through unchanged as longs; no unit conversion happens
                // here.
                nativeNiconicoDidUpdateElapsedTime(elapsedTime, remainingTime);
            }

            @Override
            public final void niconicoDidFailWithError(NicoNicoError nicoNicoError) {
                // The error code travels as its enum ordinal and its domain as the domain's
                // toString text, so native code must decode the code against the same enum order.
                nativeNiconicoDidFailWithError(nicoNicoError.getErrorCode().ordinal(), nicoNicoError.getErrorCode().getDomain().toString(), nicoNicoError.getErrorDetails());
            }

            @Override
            public void niconicoDidReceiveComment(NicoNicoComment comment) {
                // Position and size go out as enum ordinals and the rest as plain values. Color
                // and number are both ints, so swapping them here would still compile and bind to
                // the native method, yet deliver scrambled values.
                nativeNiconicoDidReceiveComment(comment.getColor(), comment.getNumber(), comment.getPosition().ordinal(), comment.getSize().ordinal(), comment.getText(), comment.getVpos(), comment.isMine());
            }

            @Override
            public void niconicoDidReceiveCommentWhileDisconnected(NicoNicoComment comment) {
                // Uses the same flattening as the connected case, but calls a separate native
                // method so native code can tell comments received while disconnected apart.
                nativeNiconicoDidReceiveCommentWhileDisconnected(comment.getColor(), comment.getNumber(), comment.getPosition().ordinal(), comment.getSize().ordinal(), comment.getText(), comment.getVpos(), comment.isMine());
            }

            @Override
            public final void niconicoDidReceiveBroadcasterComment(NicoNicoBroadcasterComment comment, long progressTimeMs) {
                // The SDK's progress time is appended after the comment fields; the disconnected
                // variant below has no such value.
                nativeNiconicoDidReceiveBroadcasterComment(comment.getNumber(), comment.getText(), comment.getVpos(), progressTimeMs);
            }

            @Override
            public final void niconicoDidReceiveBroadcasterCommentWhileDisconnected(NicoNicoBroadcasterComment comment) {
                nativeNiconicoDidReceiveBroadcasterCommentWhileDisconnected(comment.getNumber(), comment.getText(), comment.getVpos());
            }

            @Override
            public void niconicoDidReceiveBackStagePassComment(NicoNicoBackStagePassComment comment) {
                // Name and color are forwarded besides number, text and vpos; unlike ordinary
                // comments, color comes after the name rather than first.
                nativeNiconicoDidReceiveBackStagePassComment(comment.getNumber(), comment.getText(), comment.getName(), comment.getColor(), comment.getVpos());
            }

            @Override
            public void niconicoDidReceiveBackStagePassCommentWhileDisconnected(NicoNicoBackStagePassComment comment) {
                nativeNiconicoDidReceiveBackStagePassCommentWhileDisconnected(comment.getNumber(), comment.getText(), comment.getName(), comment.getColor(), comment.getVpos());
            }

            @Override
            public void niconicoProgramEndPrenotice() {
                nativeNiconicoProgramEndPrenotice();
            }

            @Override
            public void niconicoDidBeginWaitingForPublishing() {
                nativeNiconicoDidBeginWaitingForPublishing();
            }

        };

    }

    /**
     * Stores the credentials, then tries setup. If setActivity has not run yet, the attempt stops
     * at the guard, and the later setActivity call completes setup with these stored values.
     */
    public static void initialize(String clientId, String clientSecret) {
        stateClientId = clientId;
        stateClientSecret = clientSecret;
        initialize();
    }

    // The first argument is not used
    public static void createFeatures(final int availableServiceType,
                                      final int maxCapacityForLiveComments,
                                      final boolean enableRenderingCommentsForPublish,
                                      final boolean shouldGenerateDummyCommentsForPublishing,
                                      final boolean permittedRecordingCameraForPublishing,
                                      final boolean shouldEnableTwitter,
                                      final String twitterClientId,
                                      final String twitterClientSecret,
                                      final String frameworkType,
                                      final String supportValidationPolicy,
                                      final boolean audio8bitOnly, final int programEndPrenoticeTime) {

        // Each getter returns a value captured from this call's parameters. The object is consumed
        // only when the runnable posted by initialize() runs, and initialize() keeps features
        // already present, so calling this before initialize() makes these values replace the
        // defaults.
        stateFeatures = new NicoNicoFeatures() {
            @Override
            public int getMaxCapacityForLiveComments() {
                return maxCapacityForLiveComments;
            }

            @Override
            public EnumSet<NicoNicoAvailableServiceType> getAvailableServiceType() {
                // The returned set is built anew on each call and always holds only LIVE.
                return EnumSet.of(NicoNicoAvailableServiceType.LIVE);
            }

            @Override
            public String getFrameworkType() {
                return frameworkType;
            }

            @Override
            public String getSupportValidationPolicy() {
                return supportValidationPolicy;
            }

            @Override
            public boolean getAudio8bitOnly() {
                return audio8bitOnly;
            }

            @Override
            public int getProgramEndPrenoticeTime() {
                return programEndPrenoticeTime;
            }

            @Override
            public boolean getShouldGenerateDummyCommentsForPublishing() {
                return shouldGenerateDummyCommentsForPublishing;
            }

            @Override
            public boolean getEnableRenderingCommentsForPublish() {
                return enableRenderingCommentsForPublish;
            }

            @Override
            public String getTwitterClientId() {
                return twitterClientId;
            }

            @Override
            public String getTwitterClientSecret() {
                return twitterClientSecret;
            }

            @Override
            public boolean getEnableShareTwitter() {
                return shouldEnableTwitter;
            }

            @Override
            public boolean getPermittedRecordingCameraForPublishing() {
                return permittedRecordingCameraForPublishing;
            }


        };

    }

    /**
     * Both setActivity and initialize(String, String) call this, so the order of those two calls
     * does not matter. For example, if setActivity comes first it returns early because
     * credentials are null, and the later initialize with both credentials passes the guard.
     */
    public static void initialize() {

        // A null among the four leaves the method without effect and without any error or report
        // that setup was skipped.
        if (stateActivity == null || stateHandler == null || stateClientId == null || stateClientSecret == null) {
            return;
        }

        // Features set earlier by createFeatures are kept; only a missing value is replaced.
        if (stateFeatures == null) {
            stateFeatures = new DefaultNicoNicoFeatures();
        }

        // The listener is built before posting so it exists when the runnable hands it to the SDK.
        createEventListener();

        // Posting moves setup onto the handler's thread and always defers it, so it runs after
        // this method returns; SDK queries made right after initialize() may run before setup has
        // happened.
        stateHandler.post(new Runnable() {
            @Override
            public void run() {
                NicoNico.initialize(stateActivity, stateClientId, stateClientSecret, stateFeatures);
                // The listener is registered on the shared instance only after NicoNico.initialize
                // has run earlier in the same runnable.
                NicoNico.getSharedInstance().setEventListener(nicoNicoEventListener);
            }
        });

    }

    /**
     * Records the activity and handler unconditionally, so a later call replaces both; setup runs
     * here only if credentials were stored earlier.
     */
    public static void setActivity(Activity activity, Handler handler) {
        stateActivity = activity;
        stateHandler = handler;

        if (stateClientId == null || stateClientSecret == null) {
            return;
        }

        // Credentials arrived first, so this call is the one that completes setup.
        initialize();

    }

    public static boolean isEnabled() {
        return NicoNico.isEnabled();
    }

    public static String getVersion() {
        return NicoNico.getVersion();
    }

    /**
     * Maps the native code to an SDK mode on the handler's thread: 0 selects Debug, 1 Release, and
     * any other value falls back to Debug, so 2 or -1 both give Debug.
     */
    public static void setConfigurationMode(final int configurationMode) {

        stateHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (configurationMode) {
                    case 0:
                        NicoNico.getSharedInstance().setConfigurationMode(NicoNico.ConfigurationMode.Debug);
                        break;
                    case 1:
                        NicoNico.getSharedInstance().setConfigurationMode(NicoNico.ConfigurationMode.Release);
                        break;
                    default:
                        NicoNico.getSharedInstance().setConfigurationMode(NicoNico.ConfigurationMode.Debug);
                        break;
                }
            }
        });
    }

    /**
     * Counts as logged in whenever the shared instance has a current user.
     */
    public static boolean isLogin() {
        return NicoNico.getSharedInstance().getCurrentUser() != null;
    }

    public static boolean isViewVisible() {
        return NicoNico.getSharedInstance().isViewVisible();
    }

    public static boolean isChildViewVisible() {
        return NicoNico.getSharedInstance().isChildViewVisible();
    }

    /**
     * Copies the array into a list because the SDK method takes a List. A null array throws
     * NullPointerException in the loop, and an empty array passes an empty list.
     */
    public static boolean showPortalViewWithPickUpContents(String[] pickUpContents) {
        List<String> pickUpContentList = new ArrayList<>();
        for (String content : pickUpContents) {
            pickUpContentList.add(content);
        }
        return NicoNico.getSharedInstance().showPortalViewWithPickUpContents(pickUpContentList);
    }

    /**
     * Both arrays are copied the same way, and a null one throws in its loop; title and
     * description pass through as given.
     */
    public static boolean showPortalViewWithPickUpContents(String[] pickUpContents, String title, String description, String[] tags) {
        List<String> pickUpContentList = new ArrayList<>();
        for (String content : pickUpContents) {
            pickUpContentList.add(content);
        }
        List<String> tagList = new ArrayList<>();
        for (String tag : tags) {
            tagList.add(tag);
        }
        return NicoNico.getSharedInstance().showPortalViewWithPickUpContents(pickUpContentList, title, description, tagList);
    }

    public static boolean showPublishMenu() {
        return NicoNico.getSharedInstance().showPublishMenu();
    }

    public static boolean showPublishView() {
        return NicoNico.getSharedInstance().showPublishView();
    }

    /**
     * Tags are copied into a list the same way; a null array throws in the loop.
     */
    public static boolean showPublishViewWithTitle(String title, String description, String[] tags) {
        List<String> tagList = new ArrayList<>();
        for (String tag : tags) {
            tagList.add(tag);
        }
        return NicoNico.getSharedInstance().showPublishViewWithTitle(title, description, tagList);
    }

    /**
     * Starts authentication on the handler's thread. The completion reports only that it finished
     * and drops the user object, so native code reads the result through isLogin and the
     * getCurrentUser methods.
     */
    public static void authenticateWithCompletionHandler() {
        stateHandler.post(new Runnable() {
            @Override
            public void run() {
                NicoNico.getSharedInstance().authenticateWithCompletionHandler(new NicoNico.AuthenticationListener() {
                    @Override
                    public void onAuthenticationFinished(NicoNicoUser user) {
                        nativeNiconicoDidFinishAuthenticate();
                    }
                });
            }
        });
    }

    /**
     * Tears the session down on the handler's thread, so the change is not yet visible to calls
     * made right after this returns.
     */
    public static void destroySession() {
        stateHandler.post(new Runnable() {
            @Override
            public void run() {
                NicoNico.getSharedInstance().destroySession();
            }
        });
    }

    /**
     * Returns an empty string when no user is logged in; the shared instance is asked for the
     * current user twice, once to test and once to read.
     */
    public static String getCurrentUserId() {
        return NicoNico.getSharedInstance().getCurrentUser() == null ? "" : NicoNico.getSharedInstance().getCurrentUser().getUserId();
    }

    public static String getCurrentUserNickName() {
        return NicoNico.getSharedInstance().getCurrentUser() == null ? "" : NicoNico.getSharedInstance().getCurrentUser().getNickName();
    }

    public static String getCurrentUserThumbnailURL() {
        return NicoNico.getSharedInstance().getCurrentUser() == null ? "" : NicoNico.getSharedInstance().getCurrentUser().getThumbnailURL();
    }

    public static String getCurrentUserThumbnailSmallURL() {
        return NicoNico.getSharedInstance().getCurrentUser() == null ? "" : NicoNico.getSharedInstance().getCurrentUser().getThumbnailSmallURL();
    }

    /**
     * Reports false when no user is logged in, which native code cannot tell apart from a
     * logged-in non-premium user.
     */
    public static boolean getCurrentUserIsPremium() {
        return NicoNico.getSharedInstance().getCurrentUser() == null ? false : NicoNico.getSharedInstance().getCurrentUser().isPremium();
    }

    /**
     * Community data comes from the stored publisher's program, so it stays empty until the
     * publisher is ready.
     */
    public static String getCommunityId() {
        return statePublisher == null ? "" : statePublisher.getProgram().getCommunity().getCommunityId();
    }

    public static String getName() {
        return statePublisher == null ? "" : statePublisher.getProgram().getCommunity().getName();
    }

    public static String getThumbnailURL() {
        return statePublisher == null ? "" : statePublisher.getProgram().getCommunity().getThumbnailURL();
    }

    /**
     * Statistics read as 0 before the publisher is ready, which native code cannot tell apart from
     * a real count of zero.
     */
    public static int getWatchCount() {
        return statePublisher == null ? 0 : statePublisher.getProgram().getStatistics().getWatchCount();
    }

    public static int getCommentCount() {
        return statePublisher == null ? 0 : statePublisher.getProgram().getStatistics().getCommentCount();
    }

    public static int getTimeshiftReservationCount() {
        return statePublisher == null ? 0 : statePublisher.getProgram().getStatistics().getTimeshiftReservationCount();
    }

    /**
     * Readiness is judged solely by whether the publisher has been stored.
     */
    public static boolean publisher_isPublishReady() {
        return statePublisher != null;
    }

    public static boolean publisher_isPublishing() {
        return statePublisher == null ? false : statePublisher.isPublishing();
    }

    /**
     * Control calls return false without a publisher; otherwise the SDK's own result is returned.
     */
    public static boolean publisher_startPublishing() {
        return statePublisher == null ? false : statePublisher.startPublishing();
    }

    public static boolean publisher_stopPublishing() {
        return statePublisher == null ? false : statePublisher.stopPublishing();
    }

    public static boolean publisher_restartPublishing() {
        return statePublisher == null ? false : statePublisher.restartPublishing();
    }

    public static boolean publisher_pausePublishing() {
        return statePublisher == null ? false : statePublisher.pausePublishing();
    }

    public static boolean publisher_isPaused() {
        return statePublisher == null ? false : statePublisher.isPaused();
    }

    /**
     * Elapsed and remaining time fall back to 0 before the publisher exists.
     */
    public static long publisher_getElapsedTime() {
        return statePublisher == null ? 0L : statePublisher.getElapsedTime();
    }

    public static long publisher_getRemainingTime() {
        return statePublisher == null ? 0L : statePublisher.getRemainingTime();
    }

    /**
     * Maps the native code to a camera mode: 0 Off, 1 CameraOnly, 2 MicrophoneOnly, 3 Both, and
     * any other value Both, so 5 selects Both. Without a publisher the call is ignored.
     */
    public static void publisher_setCameraMode(final int cameraMode) {
        if (statePublisher != null) {
            NicoNicoPublisher.NicoNicoPublisherCameraMode nicoNicoPublisherCameraMode = NicoNicoPublisher.NicoNicoPublisherCameraMode.Both;
            switch (cameraMode) {
                case 0:
                    nicoNicoPublisherCameraMode = NicoNicoPublisher.NicoNicoPublisherCameraMode.Off;
                    break;
                case 1:
                    nicoNicoPublisherCameraMode = NicoNicoPublisher.NicoNicoPublisherCameraMode.CameraOnly;
                    break;
                case 2:
                    nicoNicoPublisherCameraMode = NicoNicoPublisher.NicoNicoPublisherCameraMode.MicrophoneOnly;
                    break;
                case 3:
                    nicoNicoPublisherCameraMode = NicoNicoPublisher.NicoNicoPublisherCameraMode.Both;
                    break;
                default:
                    nicoNicoPublisherCameraMode = NicoNicoPublisher.NicoNicoPublisherCameraMode.Both;
                    break;
            }
            statePublisher.setCameraMode(nicoNicoPublisherCameraMode);
        }
    }

    /**
     * Returns the mode's enum ordinal, and 0 also when there is no publisher. Whether the ordinal
     * matches the codes accepted by publisher_setCameraMode depends on the enum's declaration
     * order.
     */
    public static int publisher_getCameraMode() {
        return statePublisher == null ? 0 : statePublisher.getCameraMode().ordinal();
    }

    /**
     * Maps 0 through 4 to QualityWorst, QualityWorse, QualityMedium, QualityBetter and
     * QualityBest; any other value, such as 9 or -1, also gives QualityBest. Without a publisher
     * nothing changes.
     */
    public static void publisher_setQuality(final int quality) {
        if (statePublisher != null) {

            switch (quality) {
                case 0:
                    statePublisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.QualityWorst);
                    break;
                case 1:
                    statePublisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.QualityWorse);
                    break;
                case 2:
                    statePublisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.QualityMedium);
                    break;
                case 3:
                    statePublisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.QualityBetter);
                    break;
                case 4:
                    statePublisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.QualityBest);
                    break;
                default:
                    statePublisher.setQuality(NicoNicoPublisher.NicoNicoPublisherQuality.QualityBest);
                    break;
            }
        }
    }

    /**
     * Returns the quality ordinal, or 0 without a publisher; it checks the same stored publisher
     * as the publisher_ methods.
     */
    public static int getQuality() {
        return statePublisher == null ? 0 : statePublisher.getQuality().ordinal();
    }

    /**
     * Posting is asynchronous. The completion handler reports success or the error through
     * separate native methods, and when there is no publisher nothing is reported at all.
     */
    public static void publisher_postBroadcasterCommentText(String text) {
        if (statePublisher != null) {
            statePublisher.postBroadcasterCommentText(text, new NicoNicoPublisher.PostBroadcasterCommentTextCompletionHandler() {
                @Override
                public void onComplete(NicoNicoError error) {
                    // A null error means the post succeeded.
                    if (error == null) {
                        nativeNiconicoDidPostBroadcasterComment();
                    } else {
                        nativeNiconicoDidFailPostingBroadcasterComment(error.getErrorCode().ordinal(), error.getErrorCode().getDomain().toString(), error.getErrorDetails());
                    }
                }
            });
        }
    }

    /**
     * Gain and volume setters do nothing before the publisher exists, and the matching getters
     * return 0.0f then.
     */
    public static void publisher_setMicrophoneGain(final float microphoneGain) {
        if (statePublisher != null) {
            statePublisher.setMicrophoneGain(microphoneGain);
        }
    }

    public static float publisher_getMicrophoneGain() {
        return statePublisher == null ? 0.0f : statePublisher.getMicrophoneGain();
    }

    public static void publisher_setLiveAudioVolume(final float liveAudioVolume) {
        if (statePublisher != null) {
            statePublisher.setLiveAudioVolume(liveAudioVolume);
        }
    }

    public static float publisher_getLiveAudioVolume() {
        return statePublisher == null ? 0.0f : statePublisher.getLiveAudioVolume();
    }

    public static void publisher_setCommentVisibility(final boolean visible) {
        if (statePublisher != null) {
            statePublisher.setCommentVisible(visible);
        }
    }

    public static boolean publisher_isCommentVisible() {
        return statePublisher == null ? false : statePublisher.isCommentVisible();
    }

    /**
     * Native code passes edges, but the publisher takes origin and size, so right and bottom
     * become width and height. For example, left 10, top 20, right 110, bottom 70 becomes 10, 20,
     * 100, 50. The getters below report left, top, width and height, not right and bottom.
     */
    public static void publisher_setCommentStageRect(int left, int top, int right, int bottom) {
        if (statePublisher != null) {
            statePublisher.setCommentStageRect(left, top, right - left, bottom - top);
        }
    }

    /**
     * Each rect getter fetches the rect from the publisher again and returns 0 without one.
     */
    public static int publisher_getCommentStageRectLeft() {
        return statePublisher == null ? 0 : statePublisher.getCommentStageRect().left;
    }

    public static int publisher_getCommentStageRectTop() {
        return statePublisher == null ? 0 : statePublisher.getCommentStageRect().top;
    }

    public static int publisher_getCommentStageRectWidth() {
        return statePublisher == null ? 0 : statePublisher.getCommentStageRect().width();
    }

    public static int publisher_getCommentStageRectHeight() {
        return statePublisher == null ? 0 : statePublisher.getCommentStageRect().height();
    }

    /**
     * Delivers the layout through a native callback instead of a return value, unpacking sizes and
     * rects into ints. Portrait is true only for the PortraitCenter pattern. Without a publisher
     * no callback is made at all.
     */
    public static void publisher_getVideoCompositionLayout() {
        if (statePublisher != null) {
            NicoSolveRenCompositionLayout videoCompositionLayout = statePublisher.getVideoCompositionLayout();
            Point recordingBufferSize = videoCompositionLayout.getRecordingBufferSize();
            Rect captureImageRect = videoCompositionLayout.getCaptureImageRect();
            Rect cameraPreviewRect = videoCompositionLayout.getCameraPreviewRect();
            boolean portrait = videoCompositionLayout.getLayoutPattern() == NicoSolveRenCompositionLayoutPattern.PortraitCenter;
            // Rects go out as left, top, width and height, and the buffer size as x then y.
            nativeGetNicoSolveRenCompositionLayoutCallback(recordingBufferSize.x, recordingBufferSize.y,
                    captureImageRect.left, captureImageRect.top, captureImageRect.width(), captureImageRect.height(),
                    cameraPreviewRect.left, cameraPreviewRect.top, cameraPreviewRect.width(), cameraPreviewRect.height(),
                    videoCompositionLayout.getBackgroundImageTexture(), portrait,
                    videoCompositionLayout.getEnableBackgroundImageAnimation(), videoCompositionLayout.getFlipY());
        }
    }

    /**
     * Builds a fresh layout: portrait selects PortraitCenter and otherwise LandscapeTopLeft. A
     * layout read back with any other pattern reports portrait as false, and writing it back here
     * turns it into LandscapeTopLeft.
     */
    public static void publisher_setVideoCompositionLayout(int backgroundImageTexture, boolean portrait, boolean backgroundAnimation, boolean flipY) {
        if (statePublisher != null) {
            NicoSolveRenCompositionLayoutPattern pattern = portrait ? NicoSolveRenCompositionLayoutPattern.PortraitCenter : NicoSolveRenCompositionLayoutPattern.LandscapeTopLeft;
            // The texture id from native code is handed to the layout unchanged. Animation and
            // flip are set before the layout is applied, so the publisher receives it complete.
            NicoSolveRenCompositionLayout layout = new NicoSolveRenCompositionLayout(pattern, backgroundImageTexture);
            layout.setEnableBackgroundImageAnimation(backgroundAnimation);
            layout.setFlipY(flipY);
            statePublisher.setVideoCompositionLayout(layout);
        }
    }

    /**
     * Program getters return false, 0 or empty strings until the publisher is stored.
     */
    public static boolean program_isTimeshiftEnabled() {
        return statePublisher == null ? false : statePublisher.getProgram().isTimeshiftEnabled();
    }

    public static boolean program_isKaodashi() {
        return statePublisher == null ? false : statePublisher.getProgram().isKaodashi();
    }

    public static String program_getTitle() {
        return statePublisher == null ? "" : statePublisher.getProgram().getTitle();
    }

    public static String program_getProgramId() {
        return statePublisher == null ? "" : statePublisher.getProgram().getProgramId();
    }

    public static int program_getPermittedAudience() {
        return statePublisher == null ? 0 : statePublisher.getProgram().getPermittedAudience().ordinal();
    }

    /**
     * Dates become epoch milliseconds from the program's calendars; 0 is returned when there is no
     * publisher.
     */
    public static long program_getBeginDate() {
        return statePublisher == null ? 0L : statePublisher.getProgram().getBeginDate().getTimeInMillis();
    }

    public static long program_getEndDate() {
        return statePublisher == null ? 0L : statePublisher.getProgram().getEndDate().getTimeInMillis();
    }

    public static String program_getProgramDescription() {
        return statePublisher == null ? "" : statePublisher.getProgram().getProgramDescription();
    }

    public static String program_getThumbnailURL() {
        return statePublisher == null ? "" : statePublisher.getProgram().getThumbnailURL();
    }

    /**
     * Copies the tag collection into a right-sized array, fetching the program twice. Without a
     * publisher it returns an empty array rather than null.
     */
    public static String[] program_getTags() {
        return statePublisher == null ? new String[0] : statePublisher.getProgram().getTags().toArray(new String[statePublisher.getProgram().getTags().size()]);
    }

    public static long program_getRemainingTime() {
        return statePublisher == null ? 0L : statePublisher.getProgram().getRemainingTime();
    }

    /**
     * Needs both a camera and, inside publisher_setCameraMode, a stored publisher; if either is
     * missing, nothing changes.
     */
    public static void camera_setCameraMode(int cameraMode) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            // The mode is the publisher's: 0 Off, 1 CameraOnly, 2 MicrophoneOnly, 3 Both.
            publisher_setCameraMode(cameraMode);
        }
    }

    public static boolean camera_isAudioOnly() {
        if (NicoNico.getSharedInstance().getCamera() == null) {
        }
        return false;
    }

    public static void camera_setAudioOnly(boolean audioOnly) {
        if (NicoNico.getSharedInstance().getCamera() == null) {
        }
    }

    /**
     * Each camera method asks the shared instance for the camera again on every use. When there is
     * none, getters return false, 0 or 0.0f and setters do nothing.
     */
    public static boolean camera_isRunning() {
        return NicoNico.getSharedInstance().getCamera() == null ? false : NicoNico.getSharedInstance().getCamera().isRunning();
    }

    public static boolean camera_isAudioRecordingSupported() {
        return NicoNico.getSharedInstance().getCamera() == null ? false : NicoNico.getSharedInstance().getCamera().isAudioRecordingSupported();
    }

    public static boolean camera_isVideoRecordingSupported() {
        return NicoNico.getSharedInstance().getCamera() == null ? false : NicoNico.getSharedInstance().getCamera().isVideoRecordingSupported();
    }

    public static int camera_getFramesPerSecond() {
        return NicoNico.getSharedInstance().getCamera() == null ? 0 : NicoNico.getSharedInstance().getCamera().getFramesPerSecond();
    }

    public static void camera_setFramesPerSecond(int framesPerSecond) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            NicoNico.getSharedInstance().getCamera().setFramesPerSecond(framesPerSecond);
        }
    }

    public static float camera_getMicrophoneGain() {
        return NicoNico.getSharedInstance().getCamera() == null ? 0.0f : NicoNico.getSharedInstance().getCamera().getMicrophoneGain();
    }

    public static void camera_setMicrophoneGain(float microphoneGain) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            NicoNico.getSharedInstance().getCamera().setMicrophoneGain(microphoneGain);
        }
    }

    public static boolean camera_isPreviewVisible() {
        return NicoNico.getSharedInstance().getCamera() == null ? false : NicoNico.getSharedInstance().getCamera().isPreviewVisible();
    }

    public static void camera_setPreviewVisible(boolean visible) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            NicoNico.getSharedInstance().getCamera().setPreviewVisible(visible);
        }
    }

    /**
     * Returns the gravity's enum ordinal, and 0 also when there is no camera.
     */
    public static int camera_getPreviewGravity() {
        return NicoNico.getSharedInstance().getCamera() == null ? 0 : NicoNico.getSharedInstance().getCamera().getPreviewGravity().ordinal();
    }

    /**
     * Maps 0 TopLeft, 1 TopRight, 2 BottomLeft, 3 BottomRight, and any other value TopLeft, so 4
     * places the preview at the top left.
     */
    public static void camera_setPreviewGravity(int gravity) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            switch (gravity) {
                case 0:
                    NicoNico.getSharedInstance().getCamera().setPreviewGravity(NicoNicoCamera.OverlapPreviewGravity.TopLeft);
                    break;
                case 1:
                    NicoNico.getSharedInstance().getCamera().setPreviewGravity(NicoNicoCamera.OverlapPreviewGravity.TopRight);
                    break;
                case 2:
                    NicoNico.getSharedInstance().getCamera().setPreviewGravity(NicoNicoCamera.OverlapPreviewGravity.BottomLeft);
                    break;
                case 3:
                    NicoNico.getSharedInstance().getCamera().setPreviewGravity(NicoNicoCamera.OverlapPreviewGravity.BottomRight);
                    break;
                default:
                    NicoNico.getSharedInstance().getCamera().setPreviewGravity(NicoNicoCamera.OverlapPreviewGravity.TopLeft);
                    break;
            }
        }
    }

    public static float camera_getPreviewMargin() {
        return NicoNico.getSharedInstance().getCamera() == null ? 0.0f : NicoNico.getSharedInstance().getCamera().getPreviewMargin();
    }

    public static void camera_setPreviewMargin(float margin) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            NicoNico.getSharedInstance().getCamera().setPreviewMargin(margin);
        }
    }

    public static float camera_getPreviewPositionX() {
        return NicoNico.getSharedInstance().getCamera() == null ? 0.0f : NicoNico.getSharedInstance().getCamera().getPreviewPositionX();
    }

    public static void camera_setPreviewPositionX(float x) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            NicoNico.getSharedInstance().getCamera().setPreviewPositionX(x);
        }
    }

    public static float camera_getPreviewPositionY() {
        return NicoNico.getSharedInstance().getCamera() == null ? 0.0f : NicoNico.getSharedInstance().getCamera().getPreviewPositionY();
    }

    public static void camera_setPreviewPositionY(float y) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            NicoNico.getSharedInstance().getCamera().setPreviewPositionY(y);
        }
    }

    public static float camera_getPreviewWidth() {
        return NicoNico.getSharedInstance().getCamera() == null ? 0.0f : NicoNico.getSharedInstance().getCamera().getPreviewWidth();
    }

    public static void camera_setPreviewWidth(float width) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            NicoNico.getSharedInstance().getCamera().setPreviewWidth(width);
        }
    }

    public static float camera_getPreviewHeight() {
        return NicoNico.getSharedInstance().getCamera() == null ? 0.0f : NicoNico.getSharedInstance().getCamera().getPreviewHeight();
    }

    public static void camera_setPreviewHeight(float height) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            NicoNico.getSharedInstance().getCamera().setPreviewHeight(height);
        }
    }

    public static int camera_getPreviewBorderColor() {
        return NicoNico.getSharedInstance().getCamera() == null ? 0 : NicoNico.getSharedInstance().getCamera().getPreviewBorderColor();
    }

    /**
     * The border color arrives as four separate components, while the getter above returns a
     * single int.
     */
    public static void camera_setPreviewBorderColor(int alpha, int red, int green, int blue) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            NicoNico.getSharedInstance().getCamera().setPreviewBorderColor(alpha, red, green, blue);
        }
    }

    public static float camera_getPreviewBorderWidth() {
        return NicoNico.getSharedInstance().getCamera() == null ? 0.0f : NicoNico.getSharedInstance().getCamera().getPreviewBorderWidth();
    }

    public static void camera_setPreviewBorderWidth(float borderWidth) {
        if (NicoNico.getSharedInstance().getCamera() != null) {
            NicoNico.getSharedInstance().getCamera().setPreviewBorderWidth(borderWidth);
        }
    }

    /**
     * Speaker methods do nothing when the shared instance has no speaker, and the getters below
     * then return false or 0.0f.
     */
    public static void speaker_forceSpeakWithText(String text) {
        if (NicoNico.getSharedInstance().getSpeaker() != null) {
            NicoNico.getSharedInstance().getSpeaker().forceSpeakWithText(text);
        }
    }

    public static void speaker_speakWithText(String text) {
        if (NicoNico.getSharedInstance().getSpeaker() != null) {
            NicoNico.getSharedInstance().getSpeaker().speakWithText(text);
        }
    }

    public static void speaker_clearSpeeches() {
        if (NicoNico.getSharedInstance().getSpeaker() != null) {
            NicoNico.getSharedInstance().getSpeaker().clearSpeeches();
        }
    }

    public static void speaker_stop() {
        if (NicoNico.getSharedInstance().getSpeaker() != null) {
            NicoNico.getSharedInstance().getSpeaker().stop();
        }
    }

    public static boolean speaker_isEnabled() {
        return NicoNico.getSharedInstance().getSpeaker() == null ? false : NicoNico.getSharedInstance().getSpeaker().isEnabled();
    }

    /**
     * The native notification fires only when the SDK calls the completion handler, so it never
     * fires when there is no speaker.
     */
    public static void speaker_setEnabled(boolean enabled) {
        if (NicoNico.getSharedInstance().getSpeaker() != null) {
            NicoNico.getSharedInstance().getSpeaker().setEnabled(enabled, new NicoNicoSpeaker.SetEnabledCompletionHandler() {
                @Override
                public void onComplete() {
                    nativeNiconicoDidSetSpeakerEnabled();
                }
            });
        }
    }

    public static float speaker_getPitch() {
        return NicoNico.getSharedInstance().getSpeaker() == null ? 0.0f : NicoNico.getSharedInstance().getSpeaker().getPitch();
    }

    public static void speaker_setPitch(float pitch) {
        if (NicoNico.getSharedInstance().getSpeaker() != null) {
            NicoNico.getSharedInstance().getSpeaker().setPitch(pitch);
        }
    }

    public static float speaker_getSpeed() {
        return NicoNico.getSharedInstance().getSpeaker() == null ? 0.0f : NicoNico.getSharedInstance().getSpeaker().getSpeed();
    }

    public static void speaker_setSpeed(float speed) {
        if (NicoNico.getSharedInstance().getSpeaker() != null) {
            NicoNico.getSharedInstance().getSpeaker().setSpeed(speed);
        }
    }

    public static float speaker_getVolume() {
        return NicoNico.getSharedInstance().getSpeaker() == null ? 0.0f : NicoNico.getSharedInstance().getSpeaker().getVolume();
    }

    public static void speaker_setVolume(float volume) {
        if (NicoNico.getSharedInstance().getSpeaker() != null) {
            NicoNico.getSharedInstance().getSpeaker().setVolume(volume);
        }
    }

    public static void speaker_checkAvailability() {
        // Before the SDK is initialized there is no speaker: native code hears that it is unavailable.
        if (NicoNico.getSharedInstance().getSpeaker() == null) {
            // Reports failure synchronously with the SpeakerUnavailable ordinal and domain and
            // empty details, then returns without starting an asynchronous check.
            nativeNiconicoDidCheckSpeakerAvailability(false, NicoNicoErrorCode.SpeakerUnavailable.ordinal(), NicoNicoErrorCode.SpeakerUnavailable.getDomain(), "");
            return;
        }
        NicoNico.getSharedInstance().getSpeaker().checkAvailability(new NicoNicoSpeaker.CheckAvailabilityCompletionHandler() {
            @Override
            public void onComplete(NicoNicoError error) {

                // A non-null error means the speaker is unavailable; its code ordinal, domain text
                // and details are forwarded.
                if (error != null) {
                    nativeNiconicoDidCheckSpeakerAvailability(false, error.getErrorCode().ordinal(), error.getErrorCode().getDomain().toString(), error.getErrorDetails());
                } else {
                    // Success sends code 0 with empty domain and details, so native code should
                    // read the succeeded flag rather than the code.
                    nativeNiconicoDidCheckSpeakerAvailability(true, 0, "", "");
                }

            }
        });
    }

    /**
     * The native methods below are implemented in native code and called from the Java code above,
     * mostly from SDK callbacks. Each call site must pass arguments in the declared order, because
     * several neighbouring parameters share a type.
     */
    public static native void nativeNiconicoDidSetSpeakerEnabled();

    // succeeded is false and the error is passed when the speaker is unavailable
    public static native void nativeNiconicoDidCheckSpeakerAvailability(boolean succeeded, int errorcode, String errordomain, String errordetails);

    // Broadcaster comment posting was successful
    public static native void nativeNiconicoDidPostBroadcasterComment();

    // Posting a broadcaster comment failed
    public static native void nativeNiconicoDidFailPostingBroadcasterComment(int errorcode, String errordomain, String errordetails);

    // Authentication finished
    public static native void nativeNiconicoDidFinishAuthenticate();

    //########################################### SDK events
	// SDK hidden view
    public static native void nativeNiconicoDidHideView();

    // SDK shown view
    public static native void nativeNiconicoDidShowView();

    // SDK is about to show the view
    public static native void nativeNiconicoWillShowView();

    // hiding view process has started
    public static native void nativeNiconicoWillHideView();
    // Child view hidden
    public static native void nativeNiconicoDidHideChildView();

    // shown (show stacked on the view) child view
    public static native void nativeNiconicoDidShowChildView();

    // Child view is about to be shown
    public static native void nativeNiconicoWillShowChildView();
    // Child view is about to be hidden
    public static native void nativeNiconicoWillHideChildView();

    //########################################### Publisher events 
	// Publisher is ready
    public static native void nativeNiconicoReadyForPublishing();

    // SDK has been paused publisher
    public static native void nativeNiconicoDidPausePublishing();

    // SDK has resumed the publisher
    public static native void nativeNiconicoDidResumePublishing();

    // SDK has been ended publisher
    public static native void nativeNiconicoDidFinishPublishing();

    // Program statistics were updated
    public static native void nativeNiconicoDidUpdateProgramStatistics();

    // Elapsed and remaining time were updated
    public static native void nativeNiconicoDidUpdateElapsedTime(long elapsedTimeSec, long remainingTimeSec);

    // A comment was received
    public static native void nativeNiconicoDidReceiveComment(int color, int number, int position, int size, String text, int vpos, boolean isMine);

    // A broadcaster comment was received
    public static native void nativeNiconicoDidReceiveBroadcasterComment(int number, String text, int vpos, long progressTimeMs);

    // A broadcaster comment was received while disconnected
    public static native void nativeNiconicoDidReceiveBroadcasterCommentWhileDisconnected(int number, String text, int vpos);

    // A back stage pass comment was received
    public static native void nativeNiconicoDidReceiveBackStagePassComment(int number, String text, String name, int color, int vpos);

    // A back stage pass comment was received while disconnected
    public static native void nativeNiconicoDidReceiveBackStagePassCommentWhileDisconnected(int number, String text, String name, int color, int vpos);

    // Called from the SDK when an error occurs
    public static native void nativeNiconicoDidFailWithError(int errorCode, String errorDomain, String errorDetails);

    // A comment was received while disconnected
    public static native void nativeNiconicoDidReceiveCommentWhileDisconnected(int color, int number, int position, int size, String text, int vpos, boolean isMine);

    // Called from the SDK at the program end notice
    public static native void nativeNiconicoProgramEndPrenotice();

    // Waiting for publishing has begun
    public static native void nativeNiconicoDidBeginWaitingForPublishing();

    // SDK started publishing
    public static native void nativeNiconicoDidStartPublishing();

    // Receives the current video composition layout
    public static native void nativeGetNicoSolveRenCompositionLayoutCallback(final int screenWidth, final int screenHeight, final int contentRectX,
                                                                              final int contentRectY, final int contentRectWidth, final int contentRectHeight,
                                                                              final int cameraRectX, final int cameraRectY, final int cameraRectWidth,
                                                                              final int cameraRectHeight, final int backgroundImageId,
                                                                             final boolean portrait, final boolean backgroundAnimation, final boolean flipY);

}
