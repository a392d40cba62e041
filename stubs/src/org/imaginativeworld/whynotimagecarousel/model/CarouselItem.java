// Stand-in for whynotimagecarousel's CarouselItem: one carousel image, by URL. The app only builds
// a list of them and reads nothing back.
package org.imaginativeworld.whynotimagecarousel.model;

public class CarouselItem {
    private final String imageUrl;

    public CarouselItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
