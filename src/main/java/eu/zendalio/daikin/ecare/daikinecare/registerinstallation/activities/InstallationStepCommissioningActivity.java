/*
 * Wizard step where the user sets a commissioning date and photographs document pages with an
 * external camera app. Each capture gets a random id and a temporary JPEG in the app's external
 * pictures folder, shared with the camera app through a FileProvider URI given as EXTRA_OUTPUT.
 * When the camera returns RESULT_OK, the page is added to
 * wizard.transientState.stepCommissioningState and a thumbnail is appended after a short delay.
 * The thumbnail row and the scanned_pages list are kept in the same order, which deleteImageAt
 * relies on. Saving validates, publishes a copy of the state to wizard.commissioningData and moves
 * to the next page.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.activities;

import android.animation.LayoutTransition;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper;
import eu.zendalio.daikin.ecare.daikinecare.general.ToastFactory;
import eu.zendalio.daikin.ecare.daikinecare.login.models.UserSettings;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.fragments.DatePickerFragment;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.AddedCommissioningData;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.AddedCommissioningFile;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class InstallationStepCommissioningActivity extends BaseInstallationWizardActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Request code sent with the camera intent and matched in onActivityResult.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    private static final String TAG="IComissioning";

    EditText editTextCommissioningDate;
    private Button buttonScanAnotherPage;
    private ImageButton documentImageButton;


    /**
     * The pending capture's id and path live in these fields between launching the camera and its
     * result, so they are written to the saved-instance bundle and read back in onCreate in case
     * the activity is recreated while the camera app is in front.
     */
    String mCurrentPhotoId;
    String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentPhotoId = savedInstanceState.getString("mCurrentPhotoId");
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        wizard.currentPage = InstallationWizardState.InstallationWizardPages.STEP_COMMISSIONING_DATA;
        setContentView(R.layout.activity_register_installation_step_comissioning);
        setTitle(getString(R.string.title_comissioning));


        editTextCommissioningDate =  (EditText) findViewById(R.id.editTextCommissioningDate);
        buttonScanAnotherPage =  (Button) findViewById(R.id.buttonScanAnotherPage);
        documentImageButton =  (ImageButton) findViewById(R.id.documentImageButton);

        configureOfflineBar();


        // A state that already exists, for example when the user comes back to this step, is
        // rendered again; otherwise a fresh one is created. setSelectedComissioningDate at the end
        // of onCreate reads this state, so it must be set first.
        if (wizard.transientState.stepCommissioningState != null)
            applyState();
        else {
            wizard.transientState.stepCommissioningState = AddedCommissioningData.newInstance();
        }

        //allow smooth deletion
        LayoutTransition lt = new LayoutTransition();
        LinearLayout layout = findViewById(R.id.thumbnails);
        layout.setLayoutTransition(lt);

        // Inside the anonymous listener, this would be the listener, so the activity is captured
        // here and handed to the fragment, which reports the chosen date to onDateSet.
        final InstallationStepCommissioningActivity activity=this;
        editTextCommissioningDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.mListener=activity;
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        //show the current commissioning date
        setSelectedComissioningDate();

    }





    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoId", mCurrentPhotoId);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled capture, is ignored and adds no page.
        if (requestCode == InstallationStepCommissioningActivity.REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            Log.d(TAG, "received activity RESULT_OK for  REQUEST_TAKE_PHOTO");
            handleNewPhotoDelayed();
        }
    }

    private void applyState() {
        //restore the thumbnails from the transient state
        AddedCommissioningData state = wizard.transientState.stepCommissioningState;
        // Thumbnails are appended in list order, so view index i in the thumbnail row matches
        // scanned_pages index i.
        for (AddedCommissioningFile pageState : state.scanned_pages) {
            appendImageThumbnail(pageState.file_id, pageState.full_path);
        }
        scannedPagesChanged();
    }

    private void setSelectedComissioningDate() {
        // Day with two digits, full month name and four-digit year, formatted in the default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
        editTextCommissioningDate.setText(format.format(wizard.transientState.stepCommissioningState.commissioning_date));
    }


    public void onScanAnotherPageClicked(View view) {
        startScanningNewImage();

    }

    /**
     * pageTag is the image id set on the delete dot by appendImageThumbnail. Its list index is
     * used to remove both the view and the list entry, which only works because both share the
     * same order; an id that is not found (index -1) changes nothing.
     */
    public void deleteImageAt(Object pageTag) {
        LinearLayout layout = findViewById(R.id.thumbnails);
        AddedCommissioningData state = wizard.transientState.stepCommissioningState;

        String pageId = (String) pageTag;
        int idx = state.indexOfScannedPage(pageId);


        if (idx >= 0) {
            Log.d(TAG, "removing image " + pageId + ", position " + idx);
            layout.removeViewAt(idx);
            wizard.transientState.stepCommissioningState.scanned_pages.remove(idx);
            scannedPagesChanged();
        }
    }

    /**
     * createTempFile inserts random characters between the id prefix and the .jpg suffix, so the
     * file name is not exactly the id. As a side effect the path is stored in mCurrentPhotoPath,
     * which handleNewPhotoDelayed reads later.
     */
    private File createImageFile(String imgId) throws IOException {
        // Create a temporary image file named after the image id
        File image = File.createTempFile(
                imgId,  /* prefix */
                ".jpg",         /* suffix */
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * When no app can handle the capture intent, nothing is launched. When the file cannot be
     * created, a toast is shown and the camera is not started.
     */
    private void dispatchTakePictureIntent(String imgId) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile(imgId);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(TAG, "error creating image file", ex);
                ToastFactory.show(this, R.string.error_starting_camera);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A content URI from FileProvider is used because file URIs may not be passed to
                // other apps on recent Android versions.
                Uri photoURI= FileProvider.getUriForFile(this, BuildHelper.getFileProviderAuthority(), photoFile);

                grantFilePermissionsForLegacyAndroidVersions(takePictureIntent, photoURI);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Grants read and write access on the URI to each package that resolves the capture intent
     * with MATCH_DEFAULT_ONLY, so the camera app can write the photo without relying on flags
     * carried by the intent.
     */
    private void grantFilePermissionsForLegacyAndroidVersions(Intent takePictureIntent, Uri photoURI) {
        // grant permissions for existing activities that can receive action
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * The delete dot carries the image id as its tag, which is how deleteImageAt finds the page.
     */
    private void appendImageThumbnail(String imgId, String filePath) {
        FrameLayout layout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.layout_comission_thumbnail, null);

        View imageDeleteDot = layout.findViewById(R.id.imageDeleteDot);
        imageDeleteDot.setTag(imgId);
        imageDeleteDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImageAt(v.getTag());
            }
        });


        setFullImageFromFilePath(filePath, layout.findViewById(R.id.imageThumbnail));

        LinearLayout thumbnailContainer = findViewById(R.id.thumbnails);
        thumbnailContainer.addView(layout);
        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollThumbnails);

        // After 100 ms the new thumbnail has been laid out, and scrolling right by 500 pixels
        // brings the end of the row into view.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollBy(500,0);
            }
        }, 100L);
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes with a
     * sampling factor. For example, a 4000x3000 photo with a 200x150 target gives min(20, 20) =
     * 20, which the decoder rounds down to a power of two, 16. A photo smaller than the target
     * gives 0 through integer division, which the decoder treats as 1.
     */
    private void setFullImageFromFilePath(String filepath, ImageView imageView) {
        // Get the dimensions of the View
        int targetW = Math.round(getResources().getDimension(R.dimen.comissionThumbnailWidth));
        int targetH = Math.round(getResources().getDimension(R.dimen.comissionThumbnailHeight));

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(filepath, bmOptions);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * After a 400 ms delay, the page is recorded from mCurrentPhotoId and mCurrentPhotoPath, which
     * may by then have been restored from the saved bundle. The Handler is bound to the looper of
     * the calling thread, the main thread here, so the runnable can touch views.
     */
    private void handleNewPhotoDelayed() {
        //delay adding the new page
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // do job in 400ms
                Log.d(TAG, "adding thumbnail image");
                wizard.transientState.stepCommissioningState.addPage(mCurrentPhotoId, mCurrentPhotoPath);
                appendImageThumbnail(mCurrentPhotoId, mCurrentPhotoPath);
                scannedPagesChanged();
            }
        }, 400);
    }

    /**
     * With no pages, the button invites scanning the document and the large document image is
     * shown. Once a page exists, the button reads scan another page and the image is hidden.
     * Called after each restore, add and delete.
     */
    private void scannedPagesChanged() {
        if (wizard.transientState.stepCommissioningState.scanned_pages.size() == 0) {
            buttonScanAnotherPage.setText(getString(R.string.scan_commissioning_document));
            documentImageButton.setVisibility(View.VISIBLE);
        } else {
            buttonScanAnotherPage.setText(getString(R.string.scan_another_page));
            documentImageButton.setVisibility(View.GONE);
        }
    }

    private void startScanningNewImage() {

        // The new random id is stored in the field before launching, so the result can be paired
        // with it in handleNewPhotoDelayed.
        final String photoId = mCurrentPhotoId = UUID.randomUUID().toString();

        dispatchTakePictureIntent(photoId);
    }


    /**
     * DatePicker months are zero-based, as are Calendar months, so month passes through unchanged.
     * Hour, minute and second keep the current time.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        wizard.transientState.stepCommissioningState.commissioning_date = cal.getTime();
        setSelectedComissioningDate();
    }

    /**
     * Fails only when no page is scanned, the user settings exist and they require the document.
     * Null settings let an empty list pass.
     */
    private Boolean validateUserInput() {
        //at least one page is required when the user settings demand a commissioning document
        Boolean valid = true;

        SettingsService.getUser();
        UserSettings userSettings = SettingsService.getUserSettings();
        if ((wizard.transientState.stepCommissioningState.scanned_pages.size() == 0) && (userSettings != null) && (userSettings.requires_commissioning_document)) {
            valid = false;
            //open dialog message to scan comissioning data
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warning)
                    .setMessage(R.string.please_scan_commissioning_document_warning);

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        return valid;

    }

    @Override
    public void publishState(){
        // Publishes the result of copy() rather than the transient object itself.
        this.wizard.commissioningData = this.wizard.transientState.stepCommissioningState.copy();
    }

    /**
     * When validation fails, the warning dialog stays on screen and nothing is published.
     */
    public void onSavePressed(View view) {

        if(!validateUserInput())
            return;

        publishState();
        toNextPage();
    }
}
