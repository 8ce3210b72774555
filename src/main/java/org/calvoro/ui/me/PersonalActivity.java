/*
 * Shows the signed-in user's profile (nickname, avatar, area, birthday) and saves edits back to
 * the server. createView fills the form from a cached serialized profile when one exists and then
 * always fetches a fresh copy, and both paths go through showUserProfile. An avatar chosen from
 * the camera (through ImageUpdater) or from a crop result is uploaded at once, and the returned
 * URL is kept as a tag on img. An area choice is kept as tags on textArea. Pressing btn_sure reads
 * those tags and the text fields into a new UserProfileBean and sends it; on success it posts
 * updateInterfaces and closes the fragment.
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
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.UpdateUserProfileTask;
import org.calvoro.DataTaskHelper.UploadFileTask;
import org.calvoro.DataTaskHelper.UserProfileTask;
import org.calvoro.DataTaskHelper.beans.AreaBean;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.beans.FileUploadBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.beans.UserProfileBean;
import org.calvoro.PhoneFormat.PhoneFormat;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.ImageUtils;
import org.calvoro.common.SharedPreferencesHelper;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.FileLog;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.NotificationCenter;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.AlertDialog;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.ImageUpdater;
import org.calvoro.ui.Components.MLImageView;
import org.calvoro.ui.Components.customdatepick.CustomDatePicker;

public class PersonalActivity extends BaseFragmentDialog implements View.OnClickListener {


    private TextView nameTextView;
    private EditText txt_nick;
    private TextView textBirthday;
    /**
     * Besides showing the avatar, this view carries the uploaded avatar URL as its tag under the
     * R.id.img key, and that tag is what btn_sure submits as the avatar.
     */
    private MLImageView img;

    /**
     * Holds three tags that btn_sure reads: the plain tag is the area code, R.id.txt_name the
     * local name and R.id.txt_name_en the English name; the area picker and showUserProfile set
     * all three together.
     */
    private TextView textArea;
    /**
     * Filled from the third field of each countries.txt line, inserted at index 0, so the list
     * ends in reverse file order; selectCountry checks names against it.
     */
    private ArrayList<String> countriesArray = new ArrayList<>();
    /**
     * Source read by the REQUEST_CROP_ICON branch through openInputStream; any exception from that
     * read ends in the failure toast.
     */
    private Uri cutPathUri = null;
    private ImageUpdater imageUpdater;
    /**
     * Results with this request code are decoded and uploaded inline; every other request code is
     * passed to imageUpdater.
     */
    private final int REQUEST_CROP_ICON = 1001;


    @Override
    public View createView(Context context) {
        actionBar.setAddToContainer(false);
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_personal, null);
        fragmentView.findViewById(R.id.open_img).setOnClickListener(this);
        textBirthday = (TextView) findViewById(R.id.txt_birthday);
        textArea = (TextView) findViewById(R.id.txt_city);
        img = (MLImageView) findViewById(R.id.img);
        textArea.setOnClickListener(this);

        fragmentView.findViewById(R.id.txt_birthday).setOnClickListener(this);
        fragmentView.findViewById(R.id.nameTextView).setOnClickListener(this);
        fragmentView.findViewById(R.id.btn_sure).setOnClickListener(this);
        txt_nick = (EditText) findViewById(R.id.txt_nick);
        nameTextView = (TextView) findViewById(R.id.nameTextView);

        TextView txt_phone = (TextView) findViewById(R.id.txt_phone);
        // A "+" is prepended so PhoneFormat receives the inherited myPhone value in international
        // form.
        txt_phone.setText(PhoneFormat.getInstance().format("+" + myPhone));
        findViewById(R.id.line_city).setOnClickListener(this);
        findViewById(R.id.line_birthday).setOnClickListener(this);
        setTextViewRes(R.id.btn_submit, R.string.Completed);
        setTextViewRes(R.id.txt_bu_account, R.string.Account);
        setTextViewRes(R.id.txt_nick_title, R.string.Nickname);
        setTextViewRes(R.id.txt_city_title, R.string.Country);
        setTextViewRes(R.id.txt_birthday_title, R.string.Birthday);
        // These three set prompt text on the input views; showUserProfile replaces each one only
        // when the profile has a non-empty value for that field, and btn_sure submits whatever
        // text textBirthday holds at that moment.
        setTextViewRes(R.id.txt_nick, R.string.EnterNick);
        setTextViewRes(R.id.txt_city, R.string.ChoseCity);
        setTextViewRes(R.id.txt_birthday, R.string.ChoseBirthday);
        setTextViewRes(R.id.btn_sure, R.string.Done);

        // showUserProfile calls dismissCurrentDialog at its end, so with a cached profile this
        // loading dialog closes as soon as the cache is shown.
        showLoading();
        // The cached profile is a serialized string under "UserProfile"; every branch below still
        // calls getUserProfileBean, so cached values show first and are then overwritten by the
        // server copy, and a cache that fails to deserialize just falls back to the fetch.
        String profileStr = MessagesController.getGlobalMainSettings().getString("UserProfile", null);
        if (profileStr != null) {
            try {
                UserProfileBean u = (UserProfileBean) SharedPreferencesHelper.deSerialization(profileStr);
                showUserProfile(u);
                getUserProfileBean();
            } catch (Exception e) {
                getUserProfileBean();
            }
        } else {
            getUserProfileBean();
        }

        txt_nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });

        // The camera path: ImageUpdater calls back with an object whose toString() is the local
        // image file path, and that file is uploaded only if it exists.
        imageUpdater = new ImageUpdater();
        imageUpdater.parentFragment = this;
        imageUpdater.setCallback(new AbstractCallback() {
            @Override
            public void callback(Object obj) {
                super.callback(obj);
                String path = obj.toString();
                File smallFile = new File(path);
                if (smallFile.exists()) {
                    taskHelper.execute(new UploadFileTask(smallFile), new ICallback<FileUploadBean>() {

                        @Override
                        public void onPreExecute(Object requestData) {
                            super.onPreExecute(requestData);
                            showLoading();
                        }

                        @Override
                        public void onProgress(Object requestData, int progress, long totalSize, long completeCount, Object bean) {
                            super.onProgress(requestData, progress, totalSize, completeCount, bean);
                        }

                        @Override
                        public void onPostExecute(Object requestData, Code code, Exception e, FileUploadBean bean) {
                            super.onPostExecute(requestData, code, e, bean);
                            dismissCurrentDialog();
                            // The avatar tag and image change only when the upload returns a URL;
                            // otherwise the earlier tag stays and btn_sure submits the previous
                            // avatar.
                            if (bean != null && bean.url != null) {
                                // The tag is set before the resize query is appended, so the
                                // stored and submitted URL is the plain one.
                                img.setTag(R.id.img, bean.url);
                                String uploadImgPath = bean.url;
                                // Worked example: on a screen where dp(80) gives 160, an upload
                                // URL with no query becomes
                                // url?x-oss-process=image/resize,m_fill,w_160,h_160; a URL already
                                // containing "?" is loaded unchanged.
                                final int imgSize = AndroidUtilities.dp(80);
                                // ask the image server for a resized thumbnail
                                if (uploadImgPath != null && !uploadImgPath.contains("?")) {
                                    uploadImgPath += "?x-oss-process=image/resize,m_fill,w_" + imgSize + ",h_" + imgSize;
                                }
                                Glide.with(getParentActivity())
                                        .load(uploadImgPath)
                                        .placeholder(R.drawable.nophotos)
                                        .into(img);
                                KLog.e(bean);
                            }
                            // The local file is deleted whatever the upload result, and the
                            // media-scanner broadcast for its path lets the gallery drop the
                            // entry.
                            if (smallFile != null && smallFile.exists()) {
                                smallFile.delete();
                                Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                localIntent.setData(Uri.fromFile(smallFile));
                                getParentContext().sendBroadcast(localIntent);
                            }
                        }
                    });
                }
            }
        });


        // Each countries.txt line is split on ";" with field 1 as key and field 2 as name; for
        // "a;b;c", "c" goes to the front of countriesArray. A line with fewer than three fields
        // throws, which ends the loop and keeps only the lines read so far.
        HashMap<String, String> languageMap = new HashMap<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getParentActivity().getResources().getAssets().open("countries.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] args = line.split(";");
                countriesArray.add(0, args[2]);
                languageMap.put(args[1], args[2]);
            }
            reader.close();
        } catch (Exception e) {
            FileLog.e(e);
        }


        // From API 23 on, if any one of the three permissions is missing, all three are requested
        // together with code 101; the break keeps it to a single request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            for (String str : permissions) {
                if (getParentActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    getParentActivity().requestPermissions(permissions, 101);
                    break;
                }
            }
        }

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                showLoading();
                // A fresh bean is built from the views, so fields left unset here keep the bean's
                // defaults rather than the server's current values.
                UserProfileBean u = new UserProfileBean();
                // The avatar is sent only when the tag holds a non-empty URL, set either by an
                // upload or by showUserProfile.
                if (img.getTag(R.id.img) != null
                        && img.getTag(R.id.img).toString().length() > 0) {
                    u.avatar = img.getTag(R.id.img).toString();
                }
                u.nickname = txt_nick.getText().toString();
                // The code tag decides whether any area data is sent; with no area chosen or
                // loaded, code, city and cityEn all stay unset.
                if (textArea.getTag() != null
                        && textArea.getTag().toString().length() > 0) {
                    u.code = textArea.getTag().toString();
                    // These two tags are set together with the code tag, but a profile may lack
                    // either name, so they can be null.
                    u.city = (String) textArea.getTag(R.id.txt_name);
                    u.cityEn = (String) textArea.getTag(R.id.txt_name_en);
                }
                u.birthday = textBirthday.getText().toString();
                taskHelper.execute(new UpdateUserProfileTask(u), new ICallback<BtResultBean>() {
                    @Override
                    public void onPostExecute(Object requestData, Code code, Exception e, BtResultBean bean) {
                        super.onPostExecute(requestData, code, e, bean);
                        dismissCurrentDialog();
                        // Only a successful result notifies other screens (argument 2) and closes
                        // this fragment; a failure keeps the form open with a toast so the user
                        // can retry.
                        if (bean != null && bean.success()) {
                            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.updateInterfaces, 2);
                            finishFragment();
                        } else {
                            toast(R.string.UpdateFailed);
                        }
                    }
                });
                break;
            case R.id.line_birthday:
            case R.id.txt_birthday:
                // The picker range runs from the same month and day 100 years before today, at
                // 00:00, up to today at 00:00, and opens on today.
                String nowDate = TimeUtils.getDate(System.currentTimeMillis());
                String startYear = "" + (Long.valueOf(TimeUtils.getYearFromStr(nowDate)) - 100);
                String month = TimeUtils.getMonthFromStr(nowDate);
                String day = TimeUtils.getDayFromStr(nowDate);
                String beginTime = startYear + "-" + month + "-" + day + " 00:00";
                CustomDatePicker datePicker = new CustomDatePicker(getParentContext(), new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // The picker returns "date time"; only the part before the first space
                        // goes into textBirthday, matching the hidden time fields.
                        String[] strings = time.split(" ");
                        textBirthday.setText(strings[0]);
                    }
                }, beginTime, nowDate + " 00:00");
                datePicker.setTopTitle("出生日期");
                datePicker.setIsLoop(true);
                datePicker.showSpecificTime(false); // 不显示时和分
                datePicker.show(nowDate);
                break;
            // Tapping the name turns the nickname field editable, focuses it, puts the cursor at
            // the end and opens the soft keyboard for it.
            case R.id.nameTextView:
                txt_nick.setFocusable(true);
                txt_nick.setFocusableInTouchMode(true);
                txt_nick.requestFocus();
                txt_nick.setSelection(txt_nick.getText().length());
                InputMethodManager inputManager = (InputMethodManager) getParentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(txt_nick, 0);
                break;
            case R.id.txt_city:
            case R.id.line_city:
                SelectAreaActivity selectAreaActivity = new SelectAreaActivity();
                selectAreaActivity.setCallback(new AbstractCallback() {
                    @Override
                    public void callback(Object bean) {
                        super.callback(bean);
                        AreaBean areaBean = (AreaBean) bean;
                        // A missing "language" setting counts as "zh", so the local name shows
                        // unless another language is set; both names and the code are stored as
                        // tags either way.
                        if ("zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh"))) {
                            textArea.setText(areaBean.name);
                        } else {
                            textArea.setText(areaBean.name_en);
                        }
                        textArea.setTag(R.id.txt_name_en, areaBean.name_en);
                        textArea.setTag(R.id.txt_name, areaBean.name);
                        textArea.setTag(areaBean.code);
                    }
                });
                presentFragment(selectAreaActivity);
                break;

            case R.id.open_img:
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                // Item 0 hands off to ImageUpdater's camera flow; item 1 opens a gallery picker
                // with request code 14, whose result reaches imageUpdater.onActivityResult because
                // 14 is not REQUEST_CROP_ICON.
                CharSequence[] items = new CharSequence[]{LocaleController.getString("FromCamera", R.string.FromCamera), LocaleController.getString("FromGalley", R.string.FromGalley)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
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
                break;
        }
    }

    /**
     * Changes only the visible text, and only for a name found in countriesArray; the textArea
     * tags stay as they were, so btn_sure still sends the previously stored code.
     */
    public void selectCountry(String name, String code) {
        int countryIndex = countriesArray.indexOf(name);
        if (countryIndex != -1) {
            textArea.setText(name);
        }
    }

    @Override
    public void onActivityResultFragment(final int requestCode, final int resultCode, final Intent data) {
        // The crop branch needs RESULT_OK and a non-null intent, yet reads the image from
        // cutPathUri rather than from the intent.
        if (requestCode == REQUEST_CROP_ICON) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bitmap bmp;
                    // The stream is closed by try-with-resources; the decoded bitmap is written to
                    // a file through ImageUtils.saveImageToGallery, and that file is what gets
                    // uploaded.
                    try (InputStream in = getParentActivity().getContentResolver().openInputStream(cutPathUri)) {
                        bmp = BitmapFactory.decodeStream(in);
                        File smallFile = ImageUtils.saveImageToGallery(getParentActivity(), bmp);
                        if (smallFile.exists()) {
                            taskHelper.execute(new UploadFileTask(smallFile), new ICallback<FileUploadBean>() {

                                @Override
                                public void onPreExecute(Object requestData) {
                                    super.onPreExecute(requestData);
                                    showLoading();
                                }

                                @Override
                                public void onProgress(Object requestData, int progress, long totalSize, long completeCount, Object bean) {
                                    super.onProgress(requestData, progress, totalSize, completeCount, bean);

                                }

                                @Override
                                public void onPostExecute(Object requestData, Code code, Exception e, FileUploadBean bean) {
                                    super.onPostExecute(requestData, code, e, bean);
                                    dismissCurrentDialog();
                                    // A non-null bean is enough here; the tag takes bean.url as
                                    // returned and the resize query is added only when that URL is
                                    // non-null and has no "?".
                                    if (bean != null) {
                                        img.setTag(R.id.img, bean.url);
                                        String uploadImgPath = bean.url;
                                        final int imgSize = AndroidUtilities.dp(80);
                                        if (uploadImgPath != null && !uploadImgPath.contains("?")) {
                                            uploadImgPath += "?x-oss-process=image/resize,m_fill,w_" + imgSize + ",h_" + imgSize;
                                        }
                                        Glide.with(getParentActivity())
                                                .load(uploadImgPath)
                                                .placeholder(R.drawable.nophotos)//正在加载中的图片
                                                .into(img);
                                        KLog.e(bean);
                                    }
                                    // Runs after every upload result, so the saved copy never
                                    // outlives the upload, and the broadcast updates the gallery
                                    // for the removed file.
                                    smallFile.delete();
                                    Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    localIntent.setData(Uri.fromFile(smallFile));
                                    getParentContext().sendBroadcast(localIntent);
                                }
                            });
                        } else {
                            // The same toast covers a missing saved file and, below, any exception
                            // from opening, decoding or saving the image.
                            toast("操作失败");
                        }
                    } catch (Exception e) {
                        toast("操作失败");
                    }
                }
            }
        } else {
            imageUpdater.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches the profile for myPhone between needShowProgress and needHideProgress; only a
     * successful result reaches showUserProfile, so on failure the form keeps the cached or prompt
     * values.
     */
    private void getUserProfileBean() {
        needShowProgress();
        taskHelper.execute(new UserProfileTask(myPhone), new ICallback<ResultBean2<UserProfileBean>>() {
            @Override
            public void onPostExecute(Object requestData, Code code, Exception e, ResultBean2<UserProfileBean> bean) {
                super.onPostExecute(requestData, code, e, bean);
                needHideProgress();
                if (bean != null && bean.success()) {
                    showUserProfile(bean.data);
                }
            }
        });
    }

    /**
     * Each field is applied only when non-empty, so an empty server value never erases a cached
     * one; it ends by closing the current dialog, which is the loading dialog opened in
     * createView.
     */
    private void showUserProfile(UserProfileBean u) {
        if (!TextUtils.isEmpty(u.nickname)) {
            txt_nick.setText(u.nickname);
            nameTextView.setText(u.nickname);//显示昵称
            txt_nick.setSelection(txt_nick.getText().length());
        }
        if (!TextUtils.isEmpty(u.avatar)) {
            img.setTag(R.id.img, u.avatar);
            Glide.with(getParentActivity())
                    .load(u.avatar)
                    .placeholder(R.drawable.nophotos)
                    .into(img);
        }
        if (!TextUtils.isEmpty(u.birthday)) {
            textBirthday.setText(u.birthday);
        }
        // A non-empty city gates the code and both name tags, so a profile with a code but no city
        // leaves textArea's tags untouched and btn_sure sends no area.
        if (!TextUtils.isEmpty(u.city)) {
            if ("zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh"))) {
                textArea.setText(u.city);
            } else {
                textArea.setText(u.cityEn);
            }
            // Storing the loaded code and names as tags means an unchanged area is sent back as is
            // when the user presses btn_sure.
            textArea.setTag(u.code);
            textArea.setTag(R.id.txt_name, u.city);
            textArea.setTag(R.id.txt_name_en, u.cityEn);
        }
        dismissCurrentDialog();
    }
}
