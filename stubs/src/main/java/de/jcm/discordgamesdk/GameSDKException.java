// Stand-in for the Discord Game SDK's GameSDKException: an SDK call that failed with a Result.
package de.jcm.discordgamesdk;

public class GameSDKException extends RuntimeException {
    private final Result result;

    public GameSDKException(Result result) {
        super("Game SDK operation failed: " + result);
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
