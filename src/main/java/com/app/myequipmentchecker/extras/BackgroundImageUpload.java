/*
 * Keeps a queue of (user id, image file) pairs as a JSON string in private shared preferences and
 * uploads each pair as a multipart POST through Retrofit. addFiletoUpload appends to the stored
 * queue, and uploadNow reads it and hands every entry to uploadcall. uploadcall removes the entry
 * from storage, then sends the request asynchronously; a failure or non-2xx reply appends it
 * again, so it waits for the next uploadNow. Each operation re-reads the queue from preferences,
 * so the stored string, not the list field, is the state these methods share.
 */
package com.app.myequipmentchecker.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class BackgroundImageUpload {
    private SharedPreferences preferences;
    private static final String BASE_URL = UtilsKt.getBaseUrl();
    /**
     * Serves both as the preferences file name and as the key of the JSON string inside it.
     */
    private static final String prefKey = "prefKeyImage";
    private Context context;
    private int uploadCount = 0;
    private static final String TAG = "BackgroundImageUpload";
    private List<FileModel> list = new ArrayList<>();

    public BackgroundImageUpload(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
    }

    public void addFiletoUpload(String userid, File file) {
        Log.e(TAG, "addFiletoUpload");
        // Re-reading storage first means entries re-queued by upload callbacks are kept; the
        // previous contents of the list field are discarded.
        list = getPrefFileList();
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(new FileModel(userid, file));
        // commit() writes synchronously, so the next getPrefFileList call already sees the new
        // entry. Gson writes each entry as userid plus a file object, which getPrefFileList reads
        // back through its "path" field.
        preferences.edit().putString(prefKey, new Gson().toJson(list)).commit();
        Log.e(TAG, "List To Upload : " + preferences.getString(prefKey, "null") + "|" + list.size());
    }

    private void deleteFromList(FileModel modelObj) {
        List<FileModel> mo = getPrefFileList();
        FileModel objtoDelete = null;
        if (mo != null && !mo.isEmpty()) {
            for (FileModel om : mo) {
                // Entries are matched by user id alone, and only the first matching entry is
                // removed.
                if (om.getUserid().equals(modelObj.getUserid())) {
                    objtoDelete = om;
                    break;
                }
            }
        }
        Log.e(TAG, "deleteFromList : " + mo.size() + " file removed :" + objtoDelete.file.getName());
        mo.remove(objtoDelete);
        preferences.edit().putString(prefKey, new Gson().toJson(mo)).commit();
        Log.e(TAG, "deleteFromList After " + getPrefFileList().size() + "\n" + new Gson().toJson(getPrefFileList()));
    }

    private List<FileModel> getPrefFileList() {

        // With nothing stored, the default "null" is not a JSON array, so the constructor throws,
        // the catch logs it and an empty list is returned.
        String json = preferences.getString(prefKey, "null");
        List<FileModel> filelist = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // Reads the shape Gson produced in addFiletoUpload. A malformed entry throws out
                // of the loop, so the entries parsed before it are still returned.
                JSONObject fileObj = (JSONObject) jsonObject.get("file");
                filelist.add(new FileModel(jsonObject.getString("userid"),
                        new File(fileObj.getString("path"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filelist;
    }

    public void uploadNow() {
        List<FileModel> mo = getPrefFileList();
        Log.e(TAG, "uploadNow List Size : " + mo.size() + "\n" + new Gson().toJson(mo));
        boolean isNotNull = mo != null;
        if (!(mo.isEmpty()) & isNotNull) {
            // Each entry starts its own asynchronous request; the loop does not wait for replies,
            // so uploads run concurrently.
            for (FileModel obj : mo) {
                uploadcall(obj);
            }
        }
    }

    private void uploadcall(FileModel modelObj) {
        // The entry leaves the stored queue before the request is sent, so a second uploadNow will
        // not resend it while it is in flight. A failure or a non-2xx reply queues it again.
        deleteFromList(modelObj);
        Log.e(TAG, "in upload image file name : " + modelObj.file.getName());
        // The user id goes as a plain-text form part named "id", per the Apicall annotation.
        RequestBody id = RequestBody.create(MediaType.parse("text/plain"), modelObj.getUserid());
        MultipartBody.Part body = null;
        try {
            File file = new File(modelObj.getFile().getAbsolutePath());
            // The file's bytes are not read here; OkHttp streams them from disk when the request
            // body is written.
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            // The server receives the image under the form field "userfile" with the file's own
            // name.
            body = MultipartBody.Part.createFormData("userfile", file.getName(), requestFile);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A fresh Apiclient per upload means its lazy Retrofit cache is rebuilt for every call.
        Apiclient apiclient = new Apiclient();
        Retrofit retrofit = apiclient.getApiclient();
        Apicall apicall = retrofit.create(Apicall.class);
        Call<GenericClass> uploadCall = apicall.uploadImages(id, body);

        uploadCall.enqueue(new Callback<GenericClass>() {
            @Override
            public void onResponse(Call<GenericClass> call, Response<GenericClass> response) {
                // A non-2xx reply puts the entry back at the end of the stored queue.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Response Not Successfull image upload!");
                    addFiletoUpload(modelObj.userid, modelObj.file);
                    return;
                }
                uploadCount++;
                GenericClass genericClass = response.body();
                Log.e(TAG, new Gson().toJson(genericClass));
                Log.e(TAG, response.body().data + " ");
            }

            @Override
            public void onFailure(Call<GenericClass> call, Throwable t) {
                // re-queue the file so a later uploadNow retries it
                addFiletoUpload(modelObj.userid, modelObj.file);
                Log.e(TAG, "onFailure image upload : " + modelObj.file.getName());
                t.printStackTrace();
            }
        });
    }

    /**
     * Retrofit generates the implementation from these annotations; the path is resolved against
     * BASE_URL.
     */
    private interface Apicall {
        @Multipart
        @POST("uploadImageWithId?token=YOUR_API_TOKEN")
        Call<BackgroundImageUpload.GenericClass> uploadImages(@Part("id") RequestBody id , @Part MultipartBody.Part file);
    }

    private class Apiclient {

        public Retrofit.Builder retrofitBuilder = null;
        public Retrofit retrofit = null;

        /**
         * Builds the Retrofit instance on first call and returns the same one afterwards for this
         * Apiclient.
         */
        public Retrofit getApiclient() {
            if (retrofitBuilder == null) {
                retrofitBuilder = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create());
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                // BASIC logs only request and response lines, not bodies, so image bytes stay out
                // of the log.
                interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

                // Increase the connection time out
                httpClient.readTimeout(15 * 60, TimeUnit.SECONDS);
                // 15 * 60 = 900 seconds, a fifteen-minute limit for both connecting and reading.
                httpClient.connectTimeout(15 * 60, TimeUnit.SECONDS);

                // Add the logger
                httpClient.addInterceptor(interceptor);
                retrofit = retrofitBuilder
                        .client(httpClient.build())
                        .build();
            }
            return retrofit;
        }
    }

    private class GenericClass {
        /**
         * Filled by Gson from the reply's "data" field.
         */
        public List<Map> data;
    }

    /**
     * Gson serializes its two fields when the queue is stored.
     */
    private class FileModel {
        String userid;
        File file;

        public FileModel(String userid, File file) {
            this.userid = userid;
            this.file = file;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }
    }
}
