/*
 * A two-step real-name verification screen. The first step sends name, country, ID type and ID
 * number. On success it swaps to a second layout, where three certificate photos are picked and
 * then uploaded together. Each photo pick first records a target slot in the shared img, imgBtn
 * and fileName fields. The ImageUpdater callback or the crop result then stores the chosen file in
 * file1, file2 or file3. A successful upload runs the caller's callback, posts TaskUploaded and
 * closes the screen, and the chosen files are deleted whenever a slot is cleared and again on
 * destroy.
 */
package org.calvoro.ui.me;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;

import org.calvoro.DataTaskHelper.RealNameStatusTask;
import org.calvoro.DataTaskHelper.SubmitCerImagesTask;
import org.calvoro.DataTaskHelper.SubmitRealNameTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.AreaBean;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.RealNameStatus;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.ImageUtils;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.NotificationCenter;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.AlertDialog;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.ImageUpdater;

public class CertificationSubmitActivity extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * Bound to the same R.id.txt_country_code view as txt_country_code below, so both fields refer
     * to one EditText; the area picker writes through this one.
     */
    private EditText countryCode;
    /**
     * Photos for the three upload slots, checked at submit in the order front, back and photo with
     * ID. Each is null until chosen and is reset to null when its delete button is pressed.
     */
    private File file1, file2, file3;
    /**
     * Slot keys. fileName holds the key of the slot being filled and is set before the picker
     * opens; the result handlers compare it with fileName1 and fileName2, and any other value,
     * including null, assigns to file3.
     */
    private String fileName1 = "cer_file1", fileName2 = "cer_file2", fileName3 = "cer_file3", fileName;
    /**
     * Preview image and delete button of the slot currently being filled, swapped in by the
     * line_cer clicks and read by the result handlers.
     */
    private ImageView img, imgBtn;
    private ImageView imgCer1, imgCer2, imgCer3;
    private ImageView imgDe1, imgDe2, imgDe3;
    private ImageUpdater imageUpdater;
    /**
     * Request code handled by the first branch of onActivityResultFragment; every other code is
     * passed on to the ImageUpdater.
     */
    private final int REQUEST_CROP_ICON = 1001;
    /**
     * Path last returned by the ImageUpdater callback; the crop-result branch deletes this file
     * once its preview has loaded.
     */
    private String tempFilePath;
    /**
     * Uri of tempFilePath, a FileProvider content Uri on Android N and later or a file Uri before
     * that; both Glide and the crop-result stream read from it.
     */
    private Uri cutPathUri = null;
    private TextView txt_cer_state1, txt_cer_state2;
    private EditText txt_name, txt_country_code, txt_identity_number;
    private RealNameStatus realNameStatus;
    private AbstractCallback callback;
    /**
     * Sent with the step-one submission: 1 goes with the ID card option (txt_cer_state1) and 2
     * with the passport option (txt_cer_state2). Only the two radio cases in onClick change it.
     */
    int idType = 1;

    /**
     * With a status already at hand, setRealNameStatus fills the form from it and makes no
     * request.
     */
    public CertificationSubmitActivity(RealNameStatus realNameStatus, AbstractCallback callback) {
        this.callback = callback;
        this.realNameStatus = realNameStatus;
    }

    /**
     * Without a status, setRealNameStatus fetches one when the view is created.
     */
    public CertificationSubmitActivity(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_certification_submit, null);
        actionBar.setTitle(LocaleController.getString(R.string.SafetyCertificate));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // The back arrow reports id -1 and is routed through onBackPressed, so on step two it
        // returns to step one instead of closing.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    CertificationSubmitActivity.this.onBackPressed();
                }
            }
        });
        countryCode = (EditText) findViewById(R.id.txt_country_code);
        this.imgCer1 = (ImageView) findViewById(R.id.image_cer_1);
        this.imgDe1 = (ImageView) findViewById(R.id.image_del_1);
        this.imgCer2= (ImageView) findViewById(R.id.image_cer_2);
        this.imgDe2= (ImageView) findViewById(R.id.image_del_2);
        this.imgCer3= (ImageView) findViewById(R.id.image_cer_3);
        this.imgDe3= (ImageView) findViewById(R.id.image_del_3);
        this.txt_cer_state1 = (TextView) findViewById(R.id.txt_cer_state1);
        this.txt_cer_state2 = (TextView) findViewById(R.id.txt_cer_state2);
        this.txt_name = (EditText) findViewById(R.id.txt_name);
        this.txt_identity_number = (EditText) findViewById(R.id.txt_identity_number);
        this.txt_country_code = (EditText) findViewById(R.id.txt_country_code);
        findViewById(R.id.btn_sure_1).setOnClickListener(this);
        findViewById(R.id.btn_sure_2).setOnClickListener(this);
        countryCode.setOnClickListener(this);
        findViewById(R.id.line_cer_1).setOnClickListener(this);
        findViewById(R.id.line_cer_2).setOnClickListener(this);
        findViewById(R.id.line_cer_3).setOnClickListener(this);
        imgDe1.setOnClickListener(this);
        imgDe2.setOnClickListener(this);
        imgDe3.setOnClickListener(this);
        txt_cer_state1.setOnClickListener(this);
        txt_cer_state2.setOnClickListener(this);

        // Cropping is off, so the callback gets the picked file's path directly.
        imageUpdater = new ImageUpdater();
        imageUpdater.parentFragment = this;
        imageUpdater.setNeedCrop(false);
        // Shows the picked photo in the slot chosen earlier and records its file; this callback
        // shares the slot fields with onActivityResultFragment, so the slot must be set before the
        // picker opens.
        imageUpdater.setCallback(new AbstractCallback() {
            @Override
            public void callback(Object o) {
                super.callback(o);
                String path = o.toString();
                tempFilePath = path;
                File file = new File(tempFilePath);
                Uri sourceUri;
                // The FileProvider authority is the package name plus ".provider" and must match a
                // provider declared for the app; older versions use a plain file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sourceUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    cutPathUri = sourceUri;
                } else {
                    sourceUri = Uri.parse("file://" + path);
                    cutPathUri = sourceUri;
                }
                try {
                    // Only an existing file is previewed, has its delete button shown and is
                    // stored in a slot. A missing file or any exception only shows a toast and
                    // leaves the slot unchanged.
                    if (file.exists()) {
                        Glide.with(getParentActivity()).asBitmap().load(cutPathUri).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(img);
                        imgBtn.setVisibility(View.VISIBLE);
                        // The absolute path is also kept as the preview's tag under R.id.img.
                        img.setTag(R.id.img, file.getAbsolutePath());
                        if (fileName1.equals(fileName)) {
                            file1 = file;
                        } else if (fileName2.equals(fileName)) {
                            file2 = file;
                        } else {
                            file3 = file;
                        }
                    } else {
                        toast("操作失败");
                    }
                } catch (Exception e) {
                    toast("操作失败");
                }
            }
        });

        // One request asks for the whole array as soon as any single permission is missing; the
        // break stops the loop from requesting again for the other entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            for (String permission : permissions) {
                if (getParentActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    getParentActivity().requestPermissions(permissions, 101);
                    break;
                }
            }
        }
        // Fills the form, or starts fetching the status, before the labels below are set.
        setRealNameStatus();
        // Sets each static label and hint from localized string resources.
        setTextViewRes(R.id.full_name, R.string.full_name);
        setTextViewRes(this.txt_name, R.string.enter_your_name);
        setTextViewRes(R.id.CountryAndRegion, R.string.CountryAndRegion);
        setTextViewRes(this.txt_country_code, R.string.SelectCountryAndRegion);
        setTextViewRes(R.id.IDType, R.string.IDType);
        setTextViewRes(this.txt_cer_state1, R.string.IDCard);
        setTextViewRes(this.txt_cer_state2, R.string.Passport);
        setTextViewRes(R.id.identity_number, R.string.identity_number);
        setTextViewRes(this.txt_identity_number, R.string.EnterIDNo);
        setTextViewRes(R.id.btn_sure_1, R.string.Next);
        setTextViewRes(R.id.PleaseUpload, R.string.PleaseUpload);
        setTextViewRes(R.id.PersonalCertificate, R.string.PersonalCertificate);
        setTextViewRes(R.id.UploadFront, R.string.UploadFront);
        setTextViewRes(R.id.UploadBack, R.string.UploadBack);
        setTextViewRes(R.id.PhotoWithID, R.string.PhotoWithID);
        setTextViewRes(R.id.btn_sure_2, R.string.Submit);
        setTextViewRes(R.id.Tips, R.string.Tips);
        setTextViewRes(R.id.TipsCer1, R.string.TipsCer1);
        setTextViewRes(R.id.TipsCer2, R.string.TipsCer2);
        setTextViewRes(R.id.TipsCer3, R.string.TipsCer3);
        setTextViewRes(R.id.TipsCer4, R.string.TipsCer4);
        setTextViewRes(R.id.TipsCer5, R.string.TipsCer5);
        setTextViewRes(R.id.TipsCer6, R.string.TipsCer6);
        setTextViewRes(R.id.PhotoWithIDNotice, R.string.PhotoWithIDNotice);


        // Checks the two storage permissions again, this time without the camera, using the same
        // request code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
            for (String permission : permissions) {
                if (getParentActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    getParentActivity().requestPermissions(permissions, 101);
                    break;
                }
            }
        }
        return fragmentView;
    }

    /**
     * Fills the step-one form from realNameStatus. With no status, it fetches one and calls itself
     * again once the fetch succeeds with data; the second call stops there because the field is
     * then non-null. A failed request or empty data leaves the form blank with no message.
     */
    private void setRealNameStatus() {
        if (realNameStatus != null) {
            txt_country_code.setText(realNameStatus.country);
            txt_identity_number.setText(realNameStatus.idNo);
            // Type 2 is applied through onClick, so idType and both radio looks change together;
            // any other type keeps the default of 1.
            if (realNameStatus.idType == 2) {
                onClick(findViewById(R.id.txt_cer_state2));
            }
            txt_name.setText(realNameStatus.name);
            // The remaining-attempts line is filled only for a positive rejectNum. For example,
            // rejectNum 2 is formatted into the txt_residue_degree string, and 0 leaves the view
            // as laid out.
            if (realNameStatus.rejectNum > 0) {
                ((TextView) findViewById(R.id.txt_residue_degree)).setText(String.format(LocaleController.getString(R.string.txt_residue_degree), realNameStatus.rejectNum));
            }
        } else {
            taskHelper.execute(new RealNameStatusTask(), new ICallback<ResultBean2<RealNameStatus>>() {
                @Override
                public void onPostExecute(Object type, Code code, Exception ex, ResultBean2<RealNameStatus> result) {
                    super.onPostExecute(type, code, ex, result);
                    if (result == null || !result.success()) {
                        return;
                    }
                    try {
                        if (result.data != null) {
                            realNameStatus = result.data;
                            setRealNameStatus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Single click dispatcher for every view registered in createView. setRealNameStatus and the
     * area-picker callback also call it directly to switch the ID type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_del_1:
                // Hiding the delete button reopens the slot for picking, because the line_cer
                // cases only open the picker while it is INVISIBLE.
                imgDe1.setVisibility(View.INVISIBLE);
                imgCer1.setImageDrawable(null);
                try {
                    if (file1 != null && file1.exists()) {
                        file1.delete();
                    }
                    // The media-scanner broadcast lets the gallery notice the deleted file. Any
                    // exception here is logged, and file1 is still cleared below.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file1));
                    getParentContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                file1 = null;
                break;
            case R.id.image_del_2:
                // Same clearing steps as slot one, for file2.
                imgDe2.setVisibility(View.INVISIBLE);
                imgCer2.setImageDrawable(null);

                try {
                    if (file2 != null && file2.exists()) {
                        file2.delete();
                    }
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file2));
                    getParentContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                file2 = null;
                break;
            case R.id.image_del_3:
                // Same clearing steps as slot one, for file3.
                imgDe3.setVisibility(View.INVISIBLE);
                imgCer3.setImageDrawable(null);
                try {
                    if (file3 != null && file3.exists()) {
                        file3.delete();
                    }
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file3));
                    getParentContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                file3 = null;
                break;
            case R.id.btn_sure_1:
                // Stops when any of the three fields is empty. Name and ID number are trimmed
                // before sending; the country text is sent as shown.
                if (isEdtEmpty(txt_name) || isEdtEmpty(txt_country_code) || isEdtEmpty(txt_identity_number)) {
                    return;
                }
                final String name = txt_name.getText().toString().trim();
                String country = txt_country_code.getText().toString();
                String identity_number = txt_identity_number.getText().toString().trim();
                showLoading();
                taskHelper.execute(new SubmitRealNameTask(name, country, idType, identity_number), new ICallback<BaseResultBean>() {
                    @Override
                    public void onPostExecute(Object type, Code code, Exception ex, BaseResultBean result) {
                        super.onPostExecute(type, code, ex, result);
                        // The progress is hidden before branching. On success the submitted name
                        // is shown on step two and the layouts swap; otherwise AppConfigs turns
                        // the result, which may be null, into the toast text.
                        needHideProgress();
                        if (result != null && result.success()) {
                            ((TextView) findViewById(R.id.user_name)).setText(name);
                            findViewById(R.id.line_step_1).setVisibility(View.GONE);
                            findViewById(R.id.line_step_2).setVisibility(View.VISIBLE);
                        } else {
                            needHideProgress();
                            toast(AppConfigs.getErrorMessage(result));
                        }
                    }
                });
                break;
            case R.id.btn_sure_2:
                // Checks run in slot order and only the first missing file is reported. For
                // example, with front and back chosen but no third photo, only the PhotoWithID
                // prompt appears.
                if (file1 == null || !file1.exists()) {
                    toast(R.string.UploadFront);
                    return;
                }
                if (file2 == null || !file2.exists()) {
                    toast(R.string.UploadBack);
                    return;
                }
                if (file3 == null || !file3.exists()) {
                    toast(R.string.PhotoWithID);
                    return;
                }
                showLoading();
                // All three files go up in one task.
                taskHelper.execute(new SubmitCerImagesTask(file1,file2,file3), new ICallback<BaseResultBean>() {
                    @Override
                    public void onPostExecute(Object type, Code code, Exception ex, BaseResultBean result) {
                        super.onPostExecute(type, code, ex, result);
                        needHideProgress();
                        // The caller's callback runs first, then the TaskUploaded broadcast, and
                        // finishFragment closes the screen last.
                        if (result != null && result.success()) {
                            if(callback != null){
                                callback.callback();
                            }
                            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.TaskUploaded);
                            finishFragment();
                        } else {
                            toast(AppConfigs.getErrorMessage(result));
                        }
                    }
                });
                break;
            case R.id.line_cer_1:
                // The picker opens only for an empty slot, one whose delete button is INVISIBLE.
                // The slot's preview, button and key are stored first because the async result
                // handlers read them.
                if (imgDe1.getVisibility() == View.INVISIBLE) {
                    img = imgCer1;
                    imgBtn = imgDe1;
                    fileName = fileName1;
                    choosePhotoType();
                }
                break;
            case R.id.line_cer_2:
                if (imgDe2.getVisibility() == View.INVISIBLE) {
                    img = imgCer2;
                    imgBtn = imgDe2;
                    fileName = fileName2;
                    choosePhotoType();
                }
                break;
            case R.id.line_cer_3:
                if (imgDe3.getVisibility() == View.INVISIBLE) {
                    img = imgCer3;
                    imgBtn = imgDe3;
                    fileName = fileName3;
                    choosePhotoType();
                }
                break;
            case R.id.txt_cer_state1:
                // The check drawables are built on the first radio click. The chosen option gets
                // dark text and the checked icon, and the other gets grey text and the unchecked
                // icon.
                if (drawable == null) {
                    setDrawable();
                }
                idType = 1;
                txt_cer_state1.setTextColor(Color.parseColor("#333333"));
                txt_cer_state1.setCompoundDrawables(drawable, null, null, null);
                txt_cer_state2.setTextColor(Color.parseColor("#9B9B9B"));
                txt_cer_state2.setCompoundDrawables(drawable2, null, null, null);
                break;
            case R.id.txt_cer_state2:
                // Mirror of the case above with the options reversed; idType becomes 2.
                if (drawable == null) {
                    setDrawable();
                }
                idType = 2;
                txt_cer_state2.setTextColor(Color.parseColor("#333333"));
                txt_cer_state2.setCompoundDrawables(drawable, null, null, null);
                txt_cer_state1.setTextColor(Color.parseColor("#9B9B9B"));
                txt_cer_state1.setCompoundDrawables(drawable2, null, null, null);
                break;
            case R.id.txt_country_code:
                // Opens the area picker. The chosen area's name is displayed in Chinese when the
                // stored "language" setting is "zh" (also its default) and in English otherwise.
                SelectAreaActivity activity = new SelectAreaActivity();
                activity.setShowLocal(false);
                activity.setCallback(new AbstractCallback() {
                    @Override
                    public void callback(Object s) {
                        super.callback(s);
                        AreaBean area = ((AreaBean) s);
                        String lan = MessagesController.getGlobalMainSettings().getString("language", "zh");
                        if ("zh".equals(lan)) {
                            countryCode.setText(area.name);
                        } else {
                            countryCode.setText(area.name_en);
                        }
                        // Both names are kept as keyed tags and the area code as the plain tag.
                        countryCode.setTag(R.id.txt_name_en, area.name_en);
                        countryCode.setTag(R.id.txt_name, area.name);
                        countryCode.setTag(area.code);
                        // An area whose name equals this literal selects ID type 1; any other area
                        // selects type 2. The switch goes through onClick so the radio look
                        // follows.
                        if(area.name.equals("中国")){
                            onClick(txt_cer_state1);
                        }else {
                            onClick(txt_cer_state2);
                        }
                    }
                });
                presentFragment(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Checked and unchecked icons for the two ID-type options, null until setDrawable runs on the
     * first radio click.
     */
    private Drawable drawable;
    private Drawable drawable2;

    /**
     * setCompoundDrawables draws with each drawable's own bounds, so the bounds are set to the
     * minimum size here; without them the icons would have empty bounds.
     */
    private void setDrawable() {
        drawable = getParentActivity().getResources().getDrawable(R.drawable.icon_checkbox_r1);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable2 = getParentActivity().getResources().getDrawable(R.drawable.icon_checkbox_r0);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
    }

    /**
     * Item 0 opens the camera through ImageUpdater. Item 1 opens an image picker with request code
     * 14, whose result reaches the ImageUpdater through the else branch of
     * onActivityResultFragment.
     */
    private void choosePhotoType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setItems(new CharSequence[]{LocaleController.getString("FromCamera", R.string.FromCamera), LocaleController.getString("FromGalley", R.string.FromGalley)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    imageUpdater.openCamera();
                } else if (i == 1) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, 14);
                }
            }
        });
        showDialog(builder.create());
    }

    /**
     * On step two, back only swaps back to step one and returns false. Otherwise the fragment is
     * finished and true is returned.
     */
    @Override
    public boolean onBackPressed() {
        if (findViewById(R.id.line_step_2).getVisibility() == View.VISIBLE) {
            findViewById(R.id.line_step_1).setVisibility(View.VISIBLE);
            findViewById(R.id.line_step_2).setVisibility(View.GONE);
            return false;
        }
        finishFragment();
        return true;
    }

    /**
     * Deletes every chosen photo when the screen goes away, whether or not it was uploaded. Each
     * file is handled in its own try block, so an exception for one does not skip the others.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        try {
            if (file3 != null && file3.exists()) {
                file3.delete();
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file3));
            getParentContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (file2 != null && file2.exists()) {
                file2.delete();
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file2));
            getParentContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (file1 != null && file1.exists()) {
                file1.delete();
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file1));
            getParentContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The REQUEST_CROP_ICON branch decodes the image behind cutPathUri and saves it through
     * ImageUtils under the current slot key. It then follows the same preview and slot steps as
     * the ImageUpdater callback, and any exception shows OperationFailure. Every other request
     * code is handed to the ImageUpdater.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CROP_ICON) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data != null) {
                        try (InputStream in = getParentActivity().getContentResolver().openInputStream(cutPathUri)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            File file = ImageUtils.saveImageToGallery(getParentActivity(), bitmap, fileName);
                            if (file.exists()) {
                                Glide.with(getParentActivity()).asBitmap().load(cutPathUri).listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        // The temporary source file is deleted only after Glide
                                        // reports the preview ready, so it stays readable while
                                        // the load from cutPathUri is in progress. Failures during
                                        // this cleanup are ignored.
                                        try {
                                            File file = new File(tempFilePath);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            intent.setData(Uri.fromFile(file));
                                            getParentContext().sendBroadcast(intent);
                                        } catch (Exception e) {

                                        }
                                        return false;
                                    }
                                }).into(img);
                                // The file saved by ImageUtils, not the temporary one, is what
                                // goes into the slot and is later uploaded.
                                imgBtn.setVisibility(View.VISIBLE);
                                img.setTag(R.id.img, file.getAbsolutePath());
                                if (fileName1.equals(fileName)) {
                                    file1 = file;
                                } else if (fileName2.equals(fileName)) {
                                    file2 = file;
                                } else {
                                    file3 = file;
                                }
                            } else {
                                toast(R.string.OperationFailure);
                            }
                        } catch (Exception e) {
                            toast(R.string.OperationFailure);
                        }
                    }
                }
            }
        } else {
            imageUpdater.onActivityResult(requestCode, resultCode, data);
        }
    }
}
