// Stand-in for epublib's MediatypeService: the media types the app names for lazy loading.
package nl.siegmann.epublib.service;

import nl.siegmann.epublib.domain.MediaType;

public class MediatypeService {

    public static final MediaType JPG = new MediaType("image/jpeg");
    public static final MediaType PNG = new MediaType("image/png");
    public static final MediaType GIF = new MediaType("image/gif");
    public static final MediaType CSS = new MediaType("text/css");
    public static final MediaType MP3 = new MediaType("audio/mpeg");
    public static final MediaType MP4 = new MediaType("video/mp4");
}
