/*
 * Captures the current GL stage as an image, builds a caption from the selected moment, location
 * and weather, and opens a share chooser for the saved JPEG. share runs on the main thread, shows
 * a cancellable wait dialog and hands off to the GL thread. glShare renders and reads back pixels
 * and formats the text there, then posts back to the main thread to save the file and start the
 * chooser. myIsSharing blocks overlapping requests until onShareFinish clears it, and
 * myIsSharingCancelled, set from the dialog, is polled between steps.
 */
package yo.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Parcelable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.locale.RsLocale;
import rs.lib.locale.TimeLocale;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;
import rs.lib.time.DateRange;
import rs.lib.time.Moment;
import rs.lib.unit.UnitManager;

import yo.app.App;
import yo.app.view.AppView;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.yodata.YoNumber;
import yo.lib.model.yodata.YoString;

public class ShareController {
    public static final int ID_ALL = 0;
    public static final int ID_FACEBOOK = 1;
    public static final int ID_TWITTER = 2;
    private App myApp;
    private boolean myIsSharing;
    /**
     * Set from the progress dialog's cancel listener on the main thread and read on the GL thread
     * between capture steps; share resets it to false for each new request.
     */
    boolean myIsSharingCancelled;
    private AlertDialog myProgressDialog;
    private String myText;
    private String mySubject;
    /**
     * mySubject, myText and mySelectedText are filled on the GL thread by glShare and read later
     * on the main thread by openSharingIntent, so they hold the values of the latest share only.
     */
    private String mySelectedText;
    private DialogInterface.OnCancelListener onProgressCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            myIsSharingCancelled = true;
        }
    };

    public ShareController(App app) {
        myApp = app;
    }

    public void dispose() {
    }

    public void share() {
        // Rejects calls off the main thread, since the dialog and myIsSharing are only touched
        // there.
        if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) {
            throw new RuntimeException("Not main thread");
        }

        // A second request while one is running is logged and dropped; the flag stays set until
        // onShareFinish.
        if (myIsSharing)
        {
            D.severeStackTrace("Share requested while sharing, skipped");
            return;
        }

        myIsSharing = true;
        myIsSharingCancelled = false;

        openProgressAlert();

        // Pixel readback needs the GL context, so capture and text formatting run on the GL
        // thread.
        myApp.glThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                glShare();
            }
        });
    }

    private void openProgressAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(myApp);

        builder
                .setMessage(RsLocale.get("Please wait..."))
                .setCancelable(true)
                .setTitle("YoWindow");

        // Cancelling the dialog only sets the flag; the GL work checks it, and the main-thread
        // step then ends the share early.
        builder.setOnCancelListener(onProgressCancel);

        myProgressDialog = builder.create();
        myProgressDialog.show();
    }

    final void onShareFinish(boolean isCancelled)
    {
        // Hides the dialog rather than dismissing it; openProgressAlert builds a new dialog on the
        // next share.
        myProgressDialog.hide();
        myIsSharing = false;
    }

    final void glShare() {
        // Returns null if the share was cancelled during capture; the flag stays set, so the
        // main-thread step sees it and finishes without saving.
        final Bitmap imageBitmap = paintStageToBitmap();

        // glFormatInfoText also sets mySubject as a side effect, so it must run before
        // openSharingIntent reads it.
        mySelectedText = glFormatInfoText();
        // The shared text is the caption plus a localized hashtag and a short link, while
        // mySelectedText keeps the caption alone.
        myText = mySelectedText + ", #" + RsLocale.get("YoWindow Weather") + " goo.gl/K0GVZY";

        RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Cancellation between capture and this step skips the save and the chooser but
                // still clears myIsSharing.
                if (myIsSharingCancelled)
                {
                    onShareFinish(myIsSharingCancelled);
                    return;
                }

                String fileName = Environment.getExternalStorageDirectory().getPath() + "/screenshot_1.jpg";

                try {
                    // Quality 100 is the highest JPEG setting; a write failure is only logged, and
                    // the chooser still opens with the file URI.
                    exportBitmap(imageBitmap, Bitmap.CompressFormat.JPEG, 100, fileName);
                } catch (Exception e) {
                    D.severe("file save error...\n" + e);
                }

                Uri uri = Uri.parse("file://" + fileName);

                openSharingIntent(uri);
                onShareFinish(myIsSharingCancelled);
            }
        });
    }

    final void openSharingIntent(Uri uri)
    {
        // The chooser lists apps for this general ACTION_SEND intent; the second intent, carrying
        // the same extras, targets FacebookShareActivity directly and is added through
        // EXTRA_INITIAL_INTENTS so it shows as an extra chooser entry.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, myText);
        // The selectedText extra carries the caption without the hashtag and link.
        intent.putExtra("selectedText", mySelectedText);

        List<Intent> targetShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, myText);
        shareIntent.putExtra("selectedText", mySelectedText);
        shareIntent.setClass(myApp, FacebookShareActivity.class);
        targetShareIntents.add(shareIntent);

        Intent chooser = Intent.createChooser(intent, RsLocale.get("Share"));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
        myApp.startActivity(chooser);
    }

    private String glFormatInfoText() {
        MomentModel momentModel = myApp.getModel().getMomentModel();
        Moment moment = momentModel.moment;
        Location location = momentModel.location;
        String locationText = location.getInfo().getName();

        // The subject uses the plain location name, taken before locationText is rewritten below.
        mySubject = RsLocale.get("YoWindow Weather") + ": " + locationText;

        // Live moments keep just the location name. For a non-live date past tomorrow at location
        // Paris, a date inside the forecast range gives the localized form of "Weather forecast
        // for <day name> (<month> <date>) in Paris", and a date outside it gives "Paris, <month>
        // <date>".
        if (!moment.isLive()) {
            if (moment.findIsToday()) {
                locationText = RsLocale.format("Today in {0} (forecast)", locationText);
            } else if (moment.findIsTomorrow()) {
                locationText = RsLocale.format("Tomorrow in {0} (forecast)", locationText);
            } else {
                Date date = moment.requestLocalTime();
                Date gmt = moment.requestGmt();
                // Date.getMonth is zero-based and Date.getDay is zero for Sunday; both are used
                // directly as indexes into the localized name lists.
                String dayName = TimeLocale.getLongMonthNames().get(date.getMonth()) + " " + date.getDate();
                DateRange weatherRange = location.weather.forecast.getTimeRangeGmt();
                // The forecast range is in GMT, so the moment's GMT time, not its local time, is
                // tested against it; a null range counts as not forecast.
                boolean isForecast = weatherRange != null && weatherRange.isInside(gmt);
                if (isForecast) {
                    locationText = RsLocale.format("Weather forecast for {0} in {1}", TimeLocale.getLongDayNames().get(date.getDay()) + " (" + dayName + ")", locationText);
                } else {
                    locationText += ", " + dayName;
                }
            }
        }

        Weather weather = momentModel.weather;
        // Weather is appended on a new line as the formatted temperature with its unit, then the
        // localized sky description after a comma, each only when provided.
        if (weather.have) {
            String weatherText = "";
            YoNumber temperatureYo = weather.temperature;

            if (temperatureYo.isProvided()) {
                weatherText += UnitManager.geti().formatAspect("temperature", temperatureYo.getValue(), true);
            }

            YoString stateYo = weather.sky.description;
            weatherText += stateYo.isProvided() ? ", " + RsLocale.get(stateYo.getValue()) : "";
            locationText += "\n" + weatherText;
        }

        return locationText;
    }

    private Bitmap paintStageToBitmap() {
        AppView view = myApp.getView();
        PixiRenderer renderer = view.getRenderer();
        Stage stage = view.getStage();
        int w = stage.getWidth();
        int h = stage.getHeight();
        // Draws one frame into the current GL framebuffer so glReadPixels below reads an
        // up-to-date image; this needs the GL thread.
        renderer.onDrawFrame(null);

        // Each cancellation check returns null to skip the remaining costly steps.
        if (myIsSharingCancelled)
        {
            return  null;
        }

        IntBuffer screenshotIntBuf = IntBuffer.allocate(w * h);
        IntBuffer shotBuf = IntBuffer.allocate(w * h);
        // Reads w*h RGBA pixels, one int per pixel, starting at the bottom-left corner.
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, screenshotIntBuf);
        if (myIsSharingCancelled)
        {
            return  null;
        }

        // GL rows start at the bottom, flip them vertically
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Source row i lands in row h - i - 1; with h = 3, row 0 goes to row 2 and row 2
                // to row 0.
                shotBuf.put((h - i - 1) * w + j, screenshotIntBuf.get(i * w + j));
            }
        }

        if (myIsSharingCancelled)
        {
            return  null;
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (myIsSharingCancelled)
        {
            return  null;
        }

        // shotBuf holds exactly w*h ints, matching the bitmap's pixel count, so the whole flipped
        // image is copied.
        bitmap.copyPixelsFromBuffer(shotBuf);
        return bitmap;
    }

    /**
     * Writes the bitmap, compressed in the given format and quality, to targetPath, replacing any
     * existing file; an IOException from opening the file goes to the caller, which logs it.
     */
    protected void exportBitmap(Bitmap bitmap, android.graphics.Bitmap.CompressFormat format, int q, String targetPath) throws IOException {
        FileOutputStream out = new FileOutputStream(targetPath);
        bitmap.compress(format, q, out);
        out.flush();
        out.close();
    }
}
