// Stand-in for the Vimeo extractor's listener: the video's streams were found, or the lookup failed.
package vimeoextractor;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
