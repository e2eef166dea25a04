/*
 * Shares an image with a message to the user's Facebook photos. onCreate reads the launching
 * intent's extras (EXTRA_TEXT, an EXTRA_STREAM image Uri and an optional "selectedText") and
 * finishes at once if there are none. The fill-weather button copies EXTRA_TEXT into the message
 * box. postButtonPressed sets a pending flag and opens or reuses the active Session with publish
 * permission. Each session state change, whether it comes from the callback, onResume or the post
 * button, flows through onSessionStateChange. That method requests the permission once if it is
 * missing and, once it is granted with a post pending, uploads and finishes. UiLifecycleHelper
 * gets the lifecycle calls so the SDK can track the session.
 */
package yo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import rs.lib.ui.RsUiUtil;

import yo.app.lib.R;

public class FacebookShareActivity extends Activity {
    private UiLifecycleHelper uiHelper; 
    /**
     * The same permission is requested when opening for publish and checked before any upload.
     */
    private static final String PUBLISH_PERMISSION = "publish_actions";
    public EditText myPostTextView;
    public ImageView myImageView;
    /**
     * Set by postButtonPressed and cleared after one upload, so session changes without a button
     * press don't post.
     */
    private Boolean myPendingAction;
    Bundle myExtras;
    String myPostText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_share);
        // callback is an instance field initialized before onCreate runs, so the helper receives a
        // live status callback.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        myPendingAction = false;

        TextView textTitle = (TextView)findViewById(R.id.textTitle);
        textTitle.setText("");

        TextView textPost = (TextView)findViewById(R.id.button_post);
        textPost.setText(RsLocale.get("Post"));

        Button buttonFillWeather = (Button)findViewById(R.id.button_fill_weather);
        buttonFillWeather.setText(RsLocale.get("Fill in the weather"));
        buttonFillWeather.setOnClickListener(onFillWeatherClick);

        
        myExtras = getIntent().getExtras();
        // Missing or empty extras end the activity; myPostTextView and myImageView are assigned
        // only in the else branch.
        if(myExtras ==null || myExtras.size() < 1)
        {
            D.severe("FacebookShareActivity, extras missing");
            this.finish();
        }
        else
        {
           String text = myExtras.getString(Intent.EXTRA_TEXT);
            myPostTextView = (EditText) findViewById(R.id.postText);
            myPostTextView.setHint(RsLocale.get("Enter the message"));
            myImageView = (ImageView) findViewById(R.id.imagePreview_container);
            // The image preview is shown only when EXTRA_TEXT is present.
            if(text != null && !text.isEmpty())
            {
                // EXTRA_STREAM is cast to Uri, so a Parcelable of another type would throw a
                // ClassCastException here.
                Uri imageUri = (Uri) myExtras.get(Intent.EXTRA_STREAM);
                if(imageUri != null)
                {
                    myImageView.setImageURI(imageUri);
                }
            }


        }
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of package yo.app; lookup and digest
     * failures are logged and skipped.
     */
    private void printHashKey()
    {
        // Print out the key hash
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "yo.app",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    D.severe(Base64.encodeToString(md.digest(), Base64.DEFAULT)); }
                catch (NoSuchAlgorithmException e) {
                    D.severe("No algorithmn"); }

            }
            } catch (PackageManager.NameNotFoundException e) {
            D.severe("Name not found"); }
        }

    public void postButtonPressed(View view) {
        Toast.makeText(this, "Sharing to Facebook", Toast.LENGTH_SHORT).show();
        // Set before the session work because the upload may happen later, when an asynchronous
        // open or permission request reports back through callback.
        myPendingAction = true;
        Session session = Session.getActiveSession();

        // A new session is made active here and opened with publish permission.
        if (session == null) {
                session = new Session(getApplicationContext());
            session.openForPublish(new Session.OpenRequest(this)
                    .setCallback(callback)
                    .setPermissions(PUBLISH_PERMISSION));
        }
        else {
            // A CREATED session has not been opened yet, so it is opened with publish permission;
            // any other state is handled at once as if the callback had fired.
            if (session.getState().equals(SessionState.CREATED)) {
                session.openForPublish(new Session.OpenRequest(this)
                        .setCallback(callback)
                        .setPermissions(PUBLISH_PERMISSION));
            }
            else
                onSessionStateChange(session, session.getState(), null);
        }
        // Makes this session the one that postImageToFacebook and onResume read through
        // getActiveSession.
        Session.setActiveSession(session);
    }

    /**
     * Errors are only logged; the pending flag stays set, so a later successful state change can
     * still post.
     */
    final void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (exception != null) {
            D.severe("onSessionStateChange()", exception);
            return;
        }

        // Trace: when the session is opened without the permission, the permission is requested
        // once; the SDK then reports back here, and when the permission is granted and a post is
        // pending, the upload runs and the flag is cleared.
        if (state != null && state.isOpened()) {

            if (session.isPermissionGranted(PUBLISH_PERMISSION)) {
                if (myPendingAction) {
                    postImageToFacebook();
                    myPendingAction = false;
                }
            }
            else if (!myIsPublishPermissionRequestPending){
                // This guard is only ever set to true, so the permission is requested at most once
                // per activity instance.
                myIsPublishPermissionRequestPending = true;
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PUBLISH_PERMISSION));
            }
        }
        else if (state.isClosed()) {
        }
    }

    private void postImageToFacebook(){
        Session session = Session.getActiveSession();
        // The image and message are read at post time, so edits made while the session was opening
        // are included.
        Uri imageUri = (Uri)myExtras.get(Intent.EXTRA_STREAM);
        String message = myPostTextView.getText().toString();
        if (session.isPermissionGranted(PUBLISH_PERMISSION)) {
            Bundle params = new Bundle();
            try 
            {
            	// The whole image is decoded and re-encoded as JPEG at quality 100 and sent as
            	// "picture"; on an IOException only the message is sent.
            	Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
            	bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bb=baos.toByteArray(); 
                params.putByteArray("picture", bb);
            }
            catch(IOException ex)
            {
            	D.severe(ex);
            }
            params.putString("message", message);
            // Graph API POST to me/photos with the built params; the callback runs when the
            // request completes.
            Request request = new Request(session, "me/photos", params, HttpMethod.POST, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    D.p("Request.onCompleted()");
                    GraphObject go  = response.getGraphObject();
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        D.severe("Facebook post error: " + error.getErrorMessage());
                        if(D.beta)
                        {
                        }
                        Toast.makeText(FacebookShareActivity.this, RsLocale.get("Error")+" ("+error.getErrorMessage() +")", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Casts the response object to GraphObjectWithId to read its id.
                        GraphObjectWithId go2 =  go.cast(GraphObjectWithId.class);
                        String postId = go2.getId();
                        D.p("Successfully posted to Facebook, .\nPost id: "+postId);
                        Toast.makeText(FacebookShareActivity.this, RsLocale.get("You just have posted to Facebook!"),  Toast.LENGTH_SHORT).show();
                    }
                }
            }, null);
            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();
            // Finishes right after starting the task without waiting; the toasts in onCompleted
            // still use this activity as their context.
            this.finish();
        }

    }

    /**
     * Declared below its uses, but as an instance field it is initialized before any method runs.
     */
    private Boolean myIsPublishPermissionRequestPending = false;
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    private View.OnClickListener onFillWeatherClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
            // Overwrites whatever the user typed; selectedText supplies only a length, so a
            // 12-character selectedText selects the first 12 characters of the filled text.
            myPostText = myExtras.getString(Intent.EXTRA_TEXT);
            myPostTextView.setText(myPostText);
            String selectedText = myExtras.getString("selectedText");
            if(selectedText != null)
            {
            	myPostTextView.setSelection(0, selectedText.length());
            }
		}
	};


    @Override
    public void onResume() {
        super.onResume();
        RsUiUtil.enterFullScreen(this);

        // Coming back from a login or permission screen gives another chance to act on an opened
        // or closed session, for example to post just after the permission was granted.
        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        // Lets the active session complete an open or permission request started from this
        // activity.
        session.onActivityResult(this,requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Typed view of a Graph response that exposes its id, used through cast().
     */
    interface GraphObjectWithId extends GraphObject {
        String getId();
    }
}
