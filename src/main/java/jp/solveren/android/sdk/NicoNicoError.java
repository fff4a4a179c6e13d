package jp.solveren.android.sdk;

/**
 * An error of the SDK: its code and a text for the developer.
 */
public class NicoNicoError {

    private final NicoNicoErrorCode errorCode;
    private final String errorDetails;

    /**
     * Package-private: only SDK code in this package creates errors, and neither field changes
     * afterwards.
     */
    NicoNicoError(NicoNicoErrorCode errorCode, String errorDetails) {
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    public NicoNicoErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
