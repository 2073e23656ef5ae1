/*
 * Receives images or video shared in from other apps and sends them to the app's posting screens.
 * A single item comes from ACTION_SEND's stream extra or ACTION_SENDTO's data, while
 * ACTION_SEND_MULTIPLE fills selectedUris with file URIs instead. Without a stored member key, the
 * login screen opens. With no single item, a dialog offers destinations that each pass
 * selectedUris to a bulk photo screen. A single mp4 goes to ShareToActivity as a file path, and
 * anything else goes to PhotoActivity, with ShareState.sharedUri holding the item while it is
 * resolved.
 */
package com.torletor.firstfate;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.torletor.firstfate.story.PhotoBulkActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import untils.ApiClient;
import untils.BaseActivity;
import untils.FilePathResolver;
import untils.PrefKeys;
import utils.MediaUtils;

public class ShareGallayActivity extends BaseActivity {
    /**
     * Filled only for ACTION_SEND_MULTIPLE. It is handed to every dialog destination under the
     * "multiple" extra, and its size decides whether the travel card is offered.
     */
    ArrayList<Uri> selectedUris = new ArrayList<Uri>();
    /**
     * Writes the bitmap through MediaUtils.insertImage, named with the current time in
     * milliseconds plus "_profile.jpg". It returns the string that the single-image path parses
     * into a Uri.
     */
    private String saveBitmap(Bitmap bitmap) {
        return MediaUtils.insertImage(getContentResolver(),bitmap,System.currentTimeMillis() + "_profile.jpg", null);
    }

    @Override
    public void refresh() {
        super.refresh();
    }
    /**
     * For content URIs, the extension comes from the MIME type the resolver reports, so an item
     * typed video/mp4 yields "mp4". Any other scheme is treated as a file: its path is wrapped in
     * a FileProvider URI for this app's authority, and the extension is read from that URI's text.
     * FileProvider.getUriForFile throws IllegalArgumentException for files outside the provider's
     * configured roots.
     */
    public String getFileExtension(Context context, Uri uri) {
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
           return mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            //If scheme is a File
            return MimeTypeMap.getFileExtensionFromUrl(FileProvider.getUriForFile(ShareGallayActivity.this, "com.torletor.firstfate.provider",
                    new File(uri.getPath()))
                                .toString());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_sharegallay);

        ImageView imageView = (ImageView) findViewById(R.id.image_view);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        String type = intent.getType();
        Uri shareUri = null;
        // Only these two branches set shareUri. ACTION_SEND_MULTIPLE and any other action leave it
        // null, which later selects the destination dialog.
        if (Intent.ACTION_SENDTO.equals(action)) {
            shareUri = intent.getData();
        } else if (Intent.ACTION_SEND.equals(action)) {
            shareUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {

            ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            // Each shared item that resolves to a file path is stored as a file URI, keeping the
            // sender's order.
            for (int i = 0; i < fileUris.size(); i++) {
                // Items whose path cannot be resolved are dropped, so selectedUris can hold fewer
                // entries than were shared, or none.
                String path= FilePathResolver.getFilePath(this,fileUris.get(i));
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                selectedUris.add(Uri.fromFile(file));
            }

        }
        // Set before the login check, so it still holds the shared item when the login screen is
        // opened.
        ShareState.sharedUri =  shareUri;
        SharedPreferences sp = this.getSharedPreferences(this.getResources().getString(R.string.app_name), MODE_PRIVATE);
        String key = sp.getString(PrefKeys.MEMBER_KEY, "");

        // An empty member key means no signed-in user. The login screen starts, and the activity
        // then reaches finish() below without routing the share.
        if (key.equals("")) {

            startActivity(new Intent(this, LoginActivity.class));


        } else {
            // ACTION_SEND without a stream also lands here, opening the dialog with an empty
            // selectedUris.
            if(shareUri==null)
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Both Back and cancelling the dialog finish the activity, so leaving the dialog
                // without a choice ends the share.
                builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                           finish();

                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                View view = getLayoutInflater().inflate(R.layout.share_option_select, null);
                final AlertDialog dialog = builder.create();
                dialog.setView(view);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The cards are looked up once the dialog is showing, after its content view has been
        // built.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

				final FrameLayout profileBtn = (CardView) dialog.findViewById(R.id.card_profile);
				final FrameLayout  talentBtn = (CardView) dialog.findViewById(R.id.card_talent);
				final FrameLayout  travelBtn = (CardView) dialog.findViewById(R.id.card_travelcard);
				final FrameLayout  timeloopBtn = (CardView) dialog.findViewById(R.id.card_timeloop);
				final FrameLayout  lookieBtn = (CardView) dialog.findViewById(R.id.card_lookie);
				final FrameLayout  storyBtn = (CardView) dialog.findViewById(R.id.card_story);
               // The time-loop and lookie cards are always hidden, leaving profile, talent, travel
               // and story.
               timeloopBtn.setVisibility(View.GONE);
               lookieBtn.setVisibility(View.GONE);
               // With more than four files the travel card is hidden. For example, five images
               // leave only profile, talent and story, while four keep travel.
               if(selectedUris.size()>4)
               {
                   travelBtn.setVisibility(View.GONE);
               }
				travelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// The "next" extra names, as a string, the activity class the bulk screen
						// is to continue with; the talent card does the same with its own class.
						Intent intent = new Intent(ShareGallayActivity. this, PhotoProfileBulkActivity.class).putExtra("next", "com.torletor.firstfate.journey.AddJourneyActivity");
                        intent.putParcelableArrayListExtra("multiple", selectedUris);
						startActivity(intent);
						finish();
					}
				});

				talentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Intent intent = new Intent(ShareGallayActivity. this, PhotoProfileBulkActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
                        intent.putParcelableArrayListExtra("multiple", selectedUris);
						startActivity(intent);
						finish();
					}
				});

				profileBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// No "next" extra here, only e1 = 2 and the "common" post type, the same
						// extras the story card sends to PhotoBulkActivity.
						Intent intent = new Intent(ShareGallayActivity.this, PhotoProfileBulkActivity.class);

                        intent.putExtra("e1", 2);
                        intent.putExtra("post_type", "common");
						intent.putParcelableArrayListExtra("multiple", selectedUris);
                        startActivity(intent);
						finish();
					}
				});

				storyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Intent intent = new Intent(ShareGallayActivity.this, PhotoBulkActivity.class);

						intent.putExtra("e1", 2);
						intent.putExtra("post_type", "common");
						intent.putParcelableArrayListExtra("multiple", selectedUris);
						startActivity(intent);
						finish();
					}
				});
            }
                });
                dialog.show();
                // Returning skips the finish() at the end, so the activity stays alive behind the
                // dialog until a card, Back or cancel finishes it.
                return;
            }
            else {
                // The comparison is case-sensitive, so an extension reported as "MP4" takes the
                // image branch.
                if("mp4".equals(getFileExtension(this,shareUri))){

                    String path= FilePathResolver.getFilePath(this,shareUri);


                    // The video goes over as a resolved path in "filePath" with type "video".
                    // ShareState.sharedUri is not changed on this branch.
                    Intent shareIntent = new Intent(this, ShareToActivity.class);

                    shareIntent.putExtra("e1", 2);
                    shareIntent.putExtra("post_type", "common");
                    shareIntent.putExtra("type" , "video");
                    shareIntent.putExtra("filePath" , path);
                    startActivity(shareIntent);

                }
                else
                {
                    String path= FilePathResolver.getFilePath(this, shareUri);
                    // With no file path, the image is decoded from the content URI and copied into
                    // the media store, and the returned location replaces the shared URI. If
                    // decoding throws IOException, ShareState.sharedUri keeps the shareUri set
                    // above.
                    if(path==null){
                        Bitmap bitmap = null;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), shareUri);
                            ShareState.sharedUri = Uri.parse(saveBitmap(bitmap));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        File file = new File(path);
                        ShareState.sharedUri = Uri.fromFile(file);
                    }

                    Intent photoIntent = new Intent(this, PhotoActivity.class);
                    photoIntent.putExtra("e1", 2);
                    photoIntent.putExtra("post_type", "common");
                    photoIntent.setData(ShareState.sharedUri);
                    startActivity(photoIntent);

                }
                // startActivity only queues the launch, so this static is null again before
                // PhotoActivity is created. The URI reaches PhotoActivity through the intent data
                // set above.
                ShareState.sharedUri=null;
            }

        }

        finish();
    }

    @Override
    public void onResume() {

        super.onResume();


    }
}
