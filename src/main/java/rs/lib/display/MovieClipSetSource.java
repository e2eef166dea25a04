/*
 * Hands out a set of movie clips: a request made while none is outstanding gets the original
 * array, and each further one gets a copy from MovieClipUtil.cloneArray, while release lowers the
 * outstanding count.
 */
package rs.lib.display;

import rs.lib.D;
import rs.lib.pixi.MovieClip;

public class MovieClipSetSource {
    // Told when a requested source is ready
    public interface Callback {
        void onReady(MovieClipSetSource source);
    }

    private MovieClip[] myOriginal;
    private int myCounter = 0;
    public MovieClipSetSource(MovieClip[] original) {
        myOriginal = original;
    }
    public MovieClip[] request () {
        myCounter++;
        MovieClip[] result;
        if (myCounter == 1) {
            result = myOriginal;
        } else {
            result = MovieClipUtil.cloneArray(myOriginal);
        }
        return result;
    }

    public void release() {
        // An unmatched release is logged and leaves the count at zero.
        if (myCounter == 0) {
            D.severe("MovieClipVectorSource.release(), myCounter = 0");
        } else {
            myCounter--;
        }
    }
}
