// Stand-in for the Vimeo extractor. Finding a video's streams means asking Vimeo's video service,
// which cannot be reached here, so every lookup reports onFailure.
package vimeoextractor;

import java.io.IOException;

public final class VimeoExtractor {
    private static final VimeoExtractor INSTANCE = new VimeoExtractor();

    private VimeoExtractor() {
    }

    public static VimeoExtractor getInstance() {
        return INSTANCE;
    }

    public void fetchVideoWithURL(String videoUrl, String referrer, OnVimeoExtractionListener listener) {
        listener.onFailure(new IOException("Vimeo video service not reachable: " + videoUrl));
    }
}
