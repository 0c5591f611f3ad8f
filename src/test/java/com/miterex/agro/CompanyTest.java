/*
 * These tests drive the dealer registration, company edit and document upload screens under
 * Robolectric against the local shop server that ShopServer starts. Each test logs in first,
 * because company() reads the token field to fetch what the server stored after a submit. The
 * tests cover the ordered field checks, how the company type changes the type name and the partner
 * section, and picking or capturing an image through a chooser dialog. They also follow the
 * picture through the crop screen and upload it. Every form is also checked for how it reports a
 * server that is down.
 */
package com.miterex.agro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.miterex.agro.activity.*;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CompanyTest extends ShopServer {

    /**
     * Each test sets this from login() before it calls company().
     */
    private String token;

    /** Fills the form with valid values: company, owner and the partner section. */
    private static void fill(Activity form) {
        type(form, R.id.owner_name, "Green Fields");
        type(form, R.id.owner_address, "Station Road, Morbi");
        type(form, R.id.owner_tel, "0282222222");
        type(form, R.id.owner_mobile, "9000000001");
        // This stays blank because registration accepts an empty email. The edit form refuses it,
        // so tests that submit EditCompanyActivity type an address afterwards.
        type(form, R.id.owner_email, "");
        type(form, R.id.maliki_name, "Amit Desai");
        type(form, R.id.maliki_address, "Ravapar Road, Morbi");
        type(form, R.id.maliki_pan, "ABCDE1111F");
        type(form, R.id.maliki_pincode, "363641");
        type(form, R.id.bhagidar_name, "Nilesh Desai");
        type(form, R.id.bhagidar_address, "Sanala Road, Morbi");
        type(form, R.id.bhagidar_pannumber, "ABCDE2222F");
        type(form, R.id.bhagidar_pincode, "363642");
    }

    /**
     * This reads the stored company back from the server by id, using the token, and returns its
     * result object.
     */
    private JSONObject company(String id) throws Exception {
        return call("api/v1/company/" + id + "?api_token=" + token).getJSONObject("result");
    }

    /** Submits the registration form and returns the id that the upload screen is opened with. */
    private String register(Activity form) throws Exception {
        form.findViewById(R.id.btnsubmit).performClick();
        Intent upload = started(form);
        assertEquals(UploadDataActivity.class.getName(), upload.getComponent().getClassName());
        // The form finishes itself once the upload screen starts, so going back does not return to
        // it.
        assertTrue(form.isFinishing());
        return upload.getStringExtra("id");
    }

    @Test
    public void registersAPartnershipAndOpensItsDocuments() throws Exception {
        token = login();
        DelarRegistrationform form = Robolectric.buildActivity(DelarRegistrationform.class).setup().get();
        fill(form);
        form.<RadioGroup>findViewById(R.id.typeofgeneration).check(R.id.rbbhagidari);
        assertEquals(View.VISIBLE, form.findViewById(R.id.lin_bhagidari).getVisibility());
        String id = register(form);

        JSONObject company = company(id);
        // the fields are crossed: the owner_* views hold the company, the maliki_* views the owner
        assertEquals("Green Fields", company.getString("company_name"));
        assertEquals("Station Road, Morbi", company.getString("company_address"));
        assertEquals("Amit Desai", company.getString("owner_name"));
        assertEquals("Ravapar Road, Morbi", company.getString("address"));
        assertEquals("ભાગીદારી", company.getString("company_type_name"));
        assertEquals("Nilesh Desai", company.getString("bhagidar_name"));

        // The upload screen loads the company by the id it was opened with, so its owner field
        // fills only after that request answers.
        Activity upload = Robolectric.buildActivity(UploadDataActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> text(upload, R.id.maliki_name).equals("Amit Desai"));
        assertNotNull(upload.findViewById(R.id.ivgst));
    }

    @Test
    public void theFirstFailingCheckShowsItsErrorAndNothingIsSent() throws Exception {
        token = login();
        DelarRegistrationform form = Robolectric.buildActivity(DelarRegistrationform.class).setup().get();
        // Each row is a field id, the bad text put in it, and the error the form must show. A
        // valid value fills every other field, so the first failing check is the only one.
        Object[][] faults = {
                {R.id.owner_name, "", "Enter owner name"},
                {R.id.owner_mobile, "", "Enter Mobile Number"},
                {R.id.owner_email, "dealer@", "Enter Correct Email"},
                {R.id.maliki_pan, "ABCDE", "Enter correct pan number"},
                {R.id.maliki_pincode, "36364", "Enter correct pincode"},
                {R.id.owner_mobile, "90000", "Enter correct Mobile Number"},
        };
        for (Object[] fault : faults) {
            // The form is refilled before every case, so the field broken by the previous row is
            // valid again.
            fill(form);
            EditText field = form.findViewById((int) fault[0]);
            field.setText((String) fault[1]);
            form.findViewById(R.id.btnsubmit).performClick();
            assertEquals(fault[2], field.getError().toString());
            assertTrue(field.hasFocus());
        }
        // partner fields are checked only for a partnership
        fill(form);
        // A one-digit partner pincode passes while the partner section is unchecked. It fails only
        // once the partnership button is chosen.
        type(form, R.id.bhagidar_pincode, "1");
        form.<RadioGroup>findViewById(R.id.typeofgeneration).check(R.id.rbbhagidari);
        form.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Enter correct pincode", form.<EditText>findViewById(R.id.bhagidar_pincode).getError().toString());
        // Idling half a second gives any request the click might have sent time to finish. The
        // company count still being three then shows that none was stored.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(3, call("api/v1/company?api_token=" + token).getJSONArray("result").length());
    }

    @Test
    public void theCompanyTypeDecidesTheTypeIdAndThePartnerFields() throws Exception {
        token = login();
        // check(-1) clears the group, and the test expects a form with no choice to register with
        // the same type name as the public company button.
        int[] buttons = {R.id.rbmaliki, R.id.rbpublic, -1};
        String[] names = {"માલિકી", "પબ્લિક લિમિટેડ", "પબ્લિક લિમિટેડ"};
        for (int i = 0; i < buttons.length; i++) {
            DelarRegistrationform form = Robolectric.buildActivity(DelarRegistrationform.class).setup().get();
            fill(form);
            form.<RadioGroup>findViewById(R.id.typeofgeneration).check(buttons[i]);
            assertEquals(View.GONE, form.findViewById(R.id.lin_bhagidari).getVisibility());
            JSONObject company = company(register(form));
            assertEquals(names[i], company.getString("company_type_name"));
            // The partner name is empty on the server even though fill typed one, because the
            // hidden section is not sent.
            assertEquals("", company.getString("bhagidar_name"));
        }
    }

    private static void choose(int item) {
        // The latest AlertDialog is the image-source chooser. In these tests item 0 leads to a
        // camera capture and item 1 to a gallery pick.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /** Runs the crop screen on the request the company screen made, and hands back its result. */
    private static Bitmap crop(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The company screen must have asked for the crop screen with request code 203.
        assertEquals(203, request.requestCode);
        // The crop screen is built from the request's own intent. Its result intent is read right
        // after create, and that result's data uri names the cropped file decoded below.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).create().get();
        Intent result = shadowOf(crop).getResultIntent();
        // Returning RESULT_OK with that intent is what makes the company screen start the upload.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        return BitmapFactory.decodeFile(result.getData().getPath());
    }

    private static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is 1800 by 600, a 3:1 shape, so the crop size can be checked against it.
            Bitmap.createBitmap(1800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the GST image, picks a picture from the gallery and crops it; returns the crop. */
    private static Bitmap pickFromGallery(Activity edit) throws Exception {
        edit.findViewById(R.id.ivgst).performClick();
        choose(1);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(edit.getCacheDir(), "picked.png");
        writePicture(picture);
        // The picked file comes back as a file uri in the result data, just as a gallery pick
        // returns it.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return crop(edit);
    }

    @Test
    public void uploadsADocumentPickedFromTheGallery() throws Exception {
        token = login();
        // With both permissions already granted, tapping the image opens the chooser instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditCompanyActivity edit = Robolectric.buildActivity(EditCompanyActivity.class, new Intent().putExtra("id", "2")).setup().get();
        Bitmap cropped = pickFromGallery(edit);
        // 1800 by 600 in gives 900 by 300 out, so each side is halved and the 3:1 ratio is kept.
        assertEquals(900, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        waitFor(() -> "Document uploaded successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(company("2").getString("gst_certificate").contains("gst_certificate"));
        // Only the document that was tapped changes, and the PAN card field stays empty.
        assertEquals("", company("2").getString("pan_card"));
    }

    @Test
    public void aCameraPictureIsCroppedAndUploadedOnceThePermissionsAreThere() throws Exception {
        token = login();
        ActivityController<EditCompanyActivity> controller = Robolectric.buildActivity(EditCompanyActivity.class, new Intent().putExtra("id", "2")).setup();
        EditCompanyActivity edit = controller.get();
        edit.findViewById(R.id.ivaadhar).performClick();
        // With no permissions yet, the tap asks for them with code 123 and shows no chooser.
        assertEquals(123, shadowOf(edit).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        // as on a device, the public folders stand in the external storage
        ShadowEnvironment.setExternalStorageDirectory(camera.getParentFile().getParentFile().toPath());
        edit.findViewById(R.id.ivaadhar).performClick();
        choose(0);
        ShadowActivity.IntentForResult capture = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output uri must come from the app's file provider authority, not be a raw file path.
        assertEquals("com.miterex.agro.provider", capture.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getAuthority());
        // The screen has already created the photo's file in the Camera folder. No camera runs
        // here, so the test writes the picture into that file itself.
        writePicture(camera.listFiles()[0]);
        // the screen may be recreated while the camera is open; the photo and its document stay
        edit = controller.recreate().get();
        // The result goes to the recreated screen with no data. The screen must find the photo and
        // the chosen document in what it kept across recreation.
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // a crop that is cancelled hands back no picture and changes nothing
        ShadowActivity.IntentForResult cancelled = shadowOf(edit).peekNextStartedActivityForResult();
        shadowOf(edit).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, new Intent());
        // After a cancelled crop the spinner stays hidden, so no upload began.
        assertEquals(View.GONE, edit.findViewById(R.id.pb).getVisibility());
        crop(edit);
        waitFor(() -> "Document uploaded successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(company("2").getString("pan_aadhar_card").contains("pan_aadhar_card"));
    }

    @Test
    public void theFormsAndTheUploadTellOfAServerThatCannotBeReached() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server is stopped before either form is built, so their own loading requests fail as
        // well.
        serverDown();
        Activity[] forms = {Robolectric.buildActivity(DelarRegistrationform.class).setup().get(),
                Robolectric.buildActivity(EditCompanyActivity.class, new Intent().putExtra("id", "2")).setup().get()};
        for (Activity form : forms) {
            fill(form);
            // An email is typed because the edit form rejects a blank one, and the test needs the
            // submit to reach the network.
            type(form, R.id.owner_email, "dealer@example.com");
            // Clearing toasts makes sure toldUnreachable reads the one this submit causes.
            ShadowToast.reset();
            form.findViewById(R.id.btnsubmit).performClick();
            // The spinner shows as soon as the request is sent and is hidden again only when it
            // fails.
            assertEquals(View.VISIBLE, form.findViewById(R.id.pb).getVisibility());
            toldUnreachable(form);
            assertFalse(form.isFinishing());
        }
        ShadowToast.reset();
        pickFromGallery(forms[1]);
        toldUnreachable(forms[1]);
    }

    @Test
    public void editsACompanyFromItsDetails() throws Exception {
        token = login();
        EditCompanyActivity edit = Robolectric.buildActivity(EditCompanyActivity.class, new Intent().putExtra("id", "2")).setup().get();
        // The fields fill only after the company's details arrive from the server.
        waitFor(() -> text(edit, R.id.maliki_name).equals("Suresh Vora"));
        assertEquals("Shree Ram Traders", text(edit, R.id.owner_name));
        assertEquals("PQRSX5678K", text(edit, R.id.maliki_pan));
        assertEquals(R.id.rbbhagidari, edit.<RadioGroup>findViewById(R.id.typeofgeneration).getCheckedRadioButtonId());
        assertEquals("Dinesh Vora", text(edit, R.id.bhagidar_name));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.lin_bhagidari).getVisibility());

        type(edit, R.id.owner_tel, "0282999999");
        edit.<RadioGroup>findViewById(R.id.typeofgeneration).check(R.id.rbmaliki);
        // unlike registration, the edit form asks for the email
        edit.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Enter email", edit.<EditText>findViewById(R.id.owner_email).getError().toString());
        type(edit, R.id.owner_email, "suresh@example.com");
        edit.findViewById(R.id.btnsubmit).performClick();
        // The edit screen finishes itself only after the server accepts the update.
        waitFor(edit::isFinishing);
        JSONObject company = company("2");
        assertEquals("0282999999", company.getString("office_no"));
        assertEquals("Suresh Vora", company.getString("owner_name"));
        assertEquals("માલિકી", company.getString("company_type_name"));
        // Switching to sole ownership clears the stored partner, just as in registration.
        assertEquals("", company.getString("bhagidar_name"));
    }
}
