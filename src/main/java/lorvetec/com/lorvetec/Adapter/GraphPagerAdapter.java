/*
 * Supplies one ViewPager page per user profile, showing the profile name and an avatar. Profiles
 * whose sync status is "Cloud" use a cached image when there is one. Otherwise, when online, the
 * image is fetched by the inner AsyncTask, and when offline a placeholder is shown. Other profiles
 * decode their stored image bytes. The task carries the page view, profile and image name in a
 * UserProfileView holder, so that back on the UI thread it can cache the bitmap and set it on that
 * same page.
 */
package lorvetec.com.lorvetec.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.R;
import lorvetec.com.lorvetec.View.RoundedImageView;

public class GraphPagerAdapter extends PagerAdapter {

    private String TAG = SwaiveConfig.getTag();
    private String PREF_NAME = SwaiveConfig.getPrefName();
    private LruCache<Integer, Bitmap> imageCache;
    private UserProfile[] userProfilesList;
    private Context context;
    /**
     * Both instantiateItem and onPostExecute share this field and reassign it from the page view
     * right before each use, so it always points at the avatar of the page being handled.
     */
    private RoundedImageView imgGraphUser;

    public GraphPagerAdapter(UserProfile[] userProfilesList, Context context){
        this.userProfilesList = userProfilesList;
        this.context = context;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.layout_pager_graph, container, false);

        // Display profile info
        if (userProfilesList != null) {
            // Indexes the array directly, so it must hold at least getCount() entries. getCount
            // also reads its length, so the array is expected to be non-null.
            UserProfile userProfile = userProfilesList[position];

            TextView username = (TextView) view.findViewById(R.id.lblGraphUname);

            TextView tempDate = (TextView) view.findViewById(R.id.lblTempDate);
            TextView tempTime = (TextView) view.findViewById(R.id.lblTempTime);


            if (userProfile.get_syncStatus().equals("Cloud")) { // Synced
                // A cached copy, looked up by the profile's image name, is used first, so no
                // network request is made for images already stored.
                if (SwaiveUtility.loadCacheImage(userProfile.get_profileImage()) != null) {

                    imgGraphUser = (RoundedImageView) view.findViewById(R.id.imgGraphUser);
                    imgGraphUser.setImageBitmap(SwaiveUtility.loadCacheImage(userProfile.get_profileImage()));

                } else {
                    // Profiles whose image name is "sample.jpg" or "noimg" are treated as having
                    // no server image and go straight to the placeholder.
                    if (!userProfile.get_profileImage().equals("sample.jpg") && !userProfile.get_profileImage().equals("noimg")) {
                        UserProfileView profileContainer = new UserProfileView();
                        profileContainer.userProfile = userProfile;
                        profileContainer.view = view;
                        profileContainer.image_name = userProfile.get_profileImage();
                        // When online, the image is fetched, cached and then shown.
                        if (!SwaiveUtility.isOnline(context)) {
                            // set noimage
                            imgGraphUser = (RoundedImageView) view.findViewById(R.id.imgGraphUser);
                            imgGraphUser.setImageResource(R.drawable.noimage);
                        } else {
                            // Each page starts its own task, and the avatar keeps whatever the
                            // layout shows until onPostExecute replaces it.
                            new ImageLoader().execute(profileContainer);
                        }

                    } else {
                        imgGraphUser = (RoundedImageView) view.findViewById(R.id.imgGraphUser);
                        imgGraphUser.setImageResource(R.drawable.noimage);
                    }
                }
            } else { // Added locally
                imgGraphUser = (RoundedImageView) view.findViewById(R.id.imgGraphUser);
                byte[] imgData = userProfile.get_imgBytes();

                if (imgData == null) {
                    imgGraphUser.setImageResource(R.drawable.noimage);
                } else {
                    // The 30x30 request keeps the decoded bitmap small for the avatar.
                    imgGraphUser.setImageBitmap(SwaiveUtility.decodeSampledBitmapFromResource(imgData, 30, 30));
                }

            }
            
            username.setText(userProfile.get_profileName());

        }

        // The returned view is the page key that isViewFromObject and destroyItem match against,
        // so the same object must be both added and returned.
        container.addView(view, 0);

        return view;
    }

    @Override
    public int getCount() {
        return userProfilesList.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    //Get image through HTTP
    private class ImageLoader extends AsyncTask<UserProfileView,Void, UserProfileView> {

        @Override
        protected UserProfileView doInBackground(UserProfileView... params) {
            Bitmap bitmap = null;

            UserProfileView container = params[0];
            UserProfile profile = container.userProfile;
            String uri = SwaiveConfig.getImageUrl() + profile.get_profileImage();

            try {

                    InputStream in = (InputStream) new URL(uri).getContent();
                    bitmap = BitmapFactory.decodeStream(in);

                    profile.setBitmap(bitmap);
                    container.bitmap = bitmap;

                    // free resources
                    in.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return container;
        }

        @Override
        protected void onPostExecute(UserProfileView userProfileView) {
            super.onPostExecute(userProfileView);

            // Runs on the UI thread, so it may touch the page view. The bitmap is cached under
            // image_name, the same profile image name that later loadCacheImage lookups use.
            SwaiveUtility.cacheImage(userProfileView.bitmap, context, userProfileView.image_name);

            imgGraphUser = (RoundedImageView) userProfileView.view.findViewById(R.id.imgGraphUser);

            if (userProfileView.bitmap != null){
                imgGraphUser.setImageBitmap(userProfileView.bitmap);
            } else {
                imgGraphUser.setImageResource(R.drawable.noimage);
            }

        }

    }

    /**
     * Holder passed into the task and returned from it, tying the downloaded bitmap to the page
     * view and image name it belongs to.
     */
    class UserProfileView {
        public UserProfile userProfile;
        public View view;
        public String image_name;
        public Bitmap bitmap;
    }
}
