/*
 * A card's content block, where the type string decides which fields matter: text, a screen name,
 * coordinates, or a local file whose remote URL is later stored through setRemoteURL. The file,
 * filekey, ref_bitmap and size fields are never read or written as JSON, and null fields are left
 * out of written JSON. hasContent checks the field each type needs. BitmapReference holds a bitmap
 * only weakly and writes nothing under Java serialization.
 */
package com.cydanix.android.model;

import android.graphics.Bitmap;

import com.cydanix.android.foundation.SerializablePoint;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Widget implements Serializable {
	private static final long serialVersionUID = 1070574227986383298L;

  public static final String WIDGET_TYPE_ALBUM    = "album";
	public static final String WIDGET_TYPE_TEXT     = "text";
	public static final String WIDGET_TYPE_VIDEO    = "video";
	public static final String WIDGET_TYPE_AUDIO    = "audio";
	public static final String WIDGET_TYPE_SNS      = "weibo";
	public static final String WIDGET_TYPE_LOCATION = "geo";
  public static final String WIDGET_TYPE_AD       = "ad";

	public String type;
	public String text;
	public String screen_name;
	public String label;
	public String url;

	@JsonIgnore
	public File file;

	@JsonIgnore
	public String filekey;

	public ArrayList<String> photo_urls;
	public ArrayList<String> photo_urls_hd;
	public String video_url;
	public String audio_url;

	public String widget_img;

	public String latitude;
	public String longitude;
  public String wording;

	@JsonIgnore
	public BitmapReference ref_bitmap;

	@JsonIgnore
	public SerializablePoint size;

  public Boolean autoplay;
  public Integer poster;
  
  public boolean hasContent() {
    boolean result = true;
    // type must be non-null, because switching on a null String throws NullPointerException; types
    // not listed here, such as ad, count as having content.
    switch (type) {
      case WIDGET_TYPE_TEXT: {
        result = text != null && text.length() > 0;
        break;
      }
      case WIDGET_TYPE_VIDEO: {
        result = file != null;
        break;
      }
      case WIDGET_TYPE_AUDIO: {
        result = file != null;
        break;
      }
      case WIDGET_TYPE_SNS: {
        result = screen_name != null && screen_name.length() > 0;
        break;
      }
      case WIDGET_TYPE_ALBUM: {
        result = file != null;
        break;
      }
      case WIDGET_TYPE_LOCATION: {
        // Both coordinates must be non-empty; a latitude alone gives false.
        result = latitude != null && latitude.length() > 0 && longitude != null && longitude.length() > 0;
        break;
      }
    }

    return result;
  }
  
  public void setRemoteURL(String url) {
    // Only video, audio and album widgets store the URL; for any other type the call does nothing.
    switch (type) {
      case WIDGET_TYPE_VIDEO: {
        video_url = url;
        break;
      }
      case WIDGET_TYPE_AUDIO: {
        audio_url = url;
        break;
      }
      case WIDGET_TYPE_ALBUM: {
        // Replaces photo_urls with a one-element list holding url, dropping any earlier entries.
        ArrayList<String> urls = new ArrayList<String>(1) {{
          add(url);
        }};
        this.photo_urls = urls;
        break;
      }
    }
  }

	/**
	 * Holds the bitmap through a WeakReference, so it can be garbage-collected; after that get()
	 * returns null and alive() returns false.
	 */
	public static class BitmapReference implements Serializable {
		private WeakReference<Bitmap> weakmap;

		public BitmapReference(){

		}

		public BitmapReference(Bitmap bitmap){
			this.weakmap = new WeakReference<Bitmap>(bitmap);
		}

		private void writeObject(ObjectOutputStream out) {
			// Skip serialize the weak bitmap reference.
		}

		/**
		 * Reads nothing, so after Java deserialization weakmap is null and get() returns null.
		 */
		private void readObject(ObjectInputStream in) {
		}

		public boolean alive() {
			return get() != null;
		}

		public Bitmap get() {
			return weakmap == null ? null : weakmap.get();
		}

		/**
		 * A null reference yields a null bitmap instead of throwing.
		 */
		public static Bitmap obtain(BitmapReference reference) {
			return reference == null ? null : reference.get();
		}
	}
}
