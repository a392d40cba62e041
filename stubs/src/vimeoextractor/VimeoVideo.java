// Stand-in for the Vimeo extractor's VimeoVideo: a video's playable streams, quality to URL. The
// stand-in extractor never finds a video, so none is made.
package vimeoextractor;

import java.util.LinkedHashMap;
import java.util.Map;

public class VimeoVideo {
    private final Map<String, String> streams = new LinkedHashMap<>();

    public Map<String, String> getStreams() {
        return streams;
    }
}
