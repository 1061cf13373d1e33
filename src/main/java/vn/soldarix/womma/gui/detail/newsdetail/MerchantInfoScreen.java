/*
 * Shows one merchant's profile, chosen by the MAC address passed in the launching intent, and lets
 * the user vote, contact the merchant, open its branches on a map and download announced
 * campaigns. When a network is available, BackgoundAsynctask fetches the profile, logo and
 * possibly an announcement, then on the UI thread fills the views through initialization and
 * writes the profile to the local database. Offline, the cached profile is shown instead, or a
 * no-network layout if none is stored. The click handlers read the shared fields mMerchantDto,
 * mAnnDto and mUseDto. ViewMapAsynctask and DownloadCampaignAssyntask share the single
 * mProgressDialog field.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.gui.detail.map.MapScreen;
import vn.soldarix.womma.gui.list.NewsHandler;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.AnnouncementDto;
import vn.soldarix.womma.service.db.dto.BranchDto;
import vn.soldarix.womma.service.db.dto.MerchantDto;
import vn.soldarix.womma.service.db.dto.UserDto;

public class MerchantInfoScreen extends Activity{

    /**
     * Data member
     */
    private DatabaseService mDatabaseService = null;
    /**
     * Vote counters seeded from the profile in initialization, then adjusted locally by the like
     * and dislike handlers so the label updates without another fetch.
     */
    private int mDislikesCount;
    /**
     * Current vote of this user for this merchant: 1 means liked, 2 means disliked, and 0 is the
     * fallback when no user record exists.
     */
    private int mLikeStatus;
    private int mLikesCount;
    /**
     * Profile currently on screen, set either by the background fetch or from the database, and
     * read later by the contact, link and map handlers.
     */
    private MerchantDto mMerchantDto;
    /**
     * Kept so onDestroy can cancel a profile fetch that is still running.
     */
    private BackgoundAsynctask mBga;
    /**
     * Shared by the map and download tasks: each task's onPreExecute replaces it and its
     * onPostExecute dismisses it.
     */
    private ProgressDialog mProgressDialog;
    private String mMacAddress;
    /**
     * One bitmap shown in both logo views; it is recycled before a replacement is loaded and again
     * in onDestroy.
     */
    private Bitmap mLogoBmp;
    /**
     * Filled only by the background fetch when the user's announcement status is 1; it controls
     * whether the announcement is shown and whether the download button does anything.
     */
    private AnnouncementDto mAnnDto = null;
    /**
     * When false, the title bar control strip is hidden.
     */
    private boolean isStartedFromMerchantScr = false;

    /**
     * UI Component
     */
    private Button mCall;
    private Button mCampaignDownload;
    private TextView mCardName;
    private FrameLayout mFL_Middle;
    private TextView mIntroduction;
    private Button mLink;
    private ImageView mLogo_mini;
    private Button mMap;
    private TextView mMerchantAddr;
    private TextView mMerchantName;
    private TextView mMerchantType;
    private TextView mCummPoint;
    private TextView mPublisherName;
    private Button mDislikes;
    private Button mEmail;
    private ImageView mMerchantLogo;
    private TextView mLikeInfo;
    private Button mLikes;
    private Button mYoutube;
    private TextView mBronzeCumPoint;
    private TextView mSilverCumPoint;
    private TextView mGoldCumPoint;
    private TextView mBronzePolicy;
    private TextView mSilverPolicy;
    private TextView mGoldPolicy;
    private RelativeLayout mRL_AcummCard ;
    private RelativeLayout mRL_MerchantDetail;
    private RelativeLayout mAnnouncementLayout ;
    private TextView mAnnouncementContent ;
    private TextView mAnnouncementTitle ;
    private TextView mAnnouncementDate;
    private ProgressBar mProgressBar;
    private LinearLayout mButtonControl;
    private  ImageButton mMoreNews;
    private RelativeLayout mCardServiceRelativeLyout;
    private FrameLayout mAnnouncementButtomFrame;

    private Bundle bundle;
    /**
     * User record for this MAC address; it may be null, and initialization then uses 0 for the
     * like status and the points.
     */
    private UserDto mUseDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the application object is a GlobalInformation, which holds the shared database
        // service.
        mDatabaseService = ((GlobalInformation)getApplicationContext()).getmDatabaseService();
        //get data sent from merchant list prev
        bundle = this.getIntent().getExtras();
        // The extras must be present; this MAC address keys every database and network call on
        // this screen.
        mMacAddress = bundle.getString("MAC_ADDRESS_KEY");
        isStartedFromMerchantScr = bundle.getBoolean("START_FROM_MERCHANT_SCREEN", false);


        // A custom title has to be requested before setContentView, and its layout can only be set
        // after it.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.merchant_info_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.merchantinfo_title_bar);

        //Set UI
        TextView titleBarText = (TextView) findViewById(R.id.merchantInfo_title_bar);
        titleBarText.setText(getString(R.string.MERCHANT_TITLE));
        ((TextView) findViewById(R.id.merchantInfo_title_bar)).setShadowLayer(2, 2, 2, getResources().getColor(R.color.Black));
        mCardServiceRelativeLyout = (RelativeLayout) findViewById(R.id.relativeLayoutCardService);
        mRL_MerchantDetail = (RelativeLayout) findViewById(R.id.RL_MerchantDetail);
        mFL_Middle = (FrameLayout) findViewById(R.id.FL_Middle);
        mRL_AcummCard = (RelativeLayout) findViewById(R.id.RL_AcummCard);
        mLogo_mini = (ImageView) findViewById(R.id.merchantLogo_mini);
        mCardName = (TextView) findViewById(R.id.CummCardName);
        mCummPoint = (TextView) findViewById(R.id.CummPoint);
        mPublisherName = (TextView) findViewById(R.id.publisherName);
        mMerchantLogo = (ImageView) findViewById(R.id.merchantLogo);
        mLikeInfo = (TextView) findViewById(R.id.likeInfo);
        mLikes = (Button) findViewById(R.id.buttonLikes);
        mDislikes = (Button) findViewById(R.id.buttonDisLikes);
        mCall = (Button) findViewById(R.id.buttonCall);
        mMap = (Button) findViewById(R.id.buttonMap);
        mLink = (Button) findViewById(R.id.buttonLink);
        mEmail = (Button) findViewById(R.id.buttonMail);
        mYoutube = (Button) findViewById(R.id.buttonYoutube);
        mMerchantName = (TextView) findViewById(R.id.MerchantNameValue);
        mMerchantType = (TextView) findViewById(R.id.MerchantTypeValue);
        mMerchantAddr = (TextView) findViewById(R.id.MerchantAddressValue);
        mIntroduction = (TextView) findViewById(R.id.MerchantIntro);
        mBronzeCumPoint = (TextView) findViewById(R.id.CumulativePointInfo);
        mSilverCumPoint = (TextView) findViewById(R.id.SilverCumulativePointInfo);
        mGoldCumPoint = (TextView) findViewById(R.id.GoldCumulativePointInfo);
        mBronzePolicy = (TextView) findViewById(R.id.policyDescription);
        mSilverPolicy = (TextView) findViewById(R.id.SilverPolicyDescription);
        mGoldPolicy = (TextView) findViewById(R.id.GoldPolicyDescription);
        mProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        mButtonControl = (LinearLayout) findViewById(R.id.id_titlebar_control);
        // announcement bar
        mMoreNews = (ImageButton) findViewById(R.id.btnMoreNews);
        mAnnouncementLayout = (RelativeLayout) findViewById(R.id.RL_Announcement);
        mAnnouncementContent = (TextView) findViewById(R.id.tv_announcement_label);
        mAnnouncementTitle = (TextView)findViewById(R.id.announcementTitle);
        mAnnouncementDate = (TextView)findViewById(R.id.announcementDate);
        mCampaignDownload = (Button)findViewById(R.id.downloadNews);
        mAnnouncementButtomFrame = (FrameLayout) findViewById(R.id.FL_Middle_1);

        //hide detail and card layouts until the data is loaded
        mRL_AcummCard.setVisibility(View.GONE);
        mCardServiceRelativeLyout.setVisibility(View.GONE);
        mRL_MerchantDetail.setVisibility(View.GONE);
        mFL_Middle.setVisibility(View.GONE);
        // Every hidden section is made visible again later, by initialization or
        // displayAnnouncement, once the data is present.
        if(!isStartedFromMerchantScr) {
            mButtonControl.setVisibility(View.GONE);
        }

        // Read before the task starts, because both the background fetch and initialization use
        // mUseDto.
        mUseDto = mDatabaseService.getUserInfo(mMacAddress);
        //checking network connection.
        if(NetworkConnection.isNetworkAvailable(getApplicationContext())) {
            mBga = new BackgoundAsynctask();
            mBga.execute();

        } else {
            // stop progress bar
            mProgressBar.setVisibility(View.INVISIBLE);

            // Offline path: the last stored profile, if any, is shown without a fetch.
            mMerchantDto = mDatabaseService.getProfile(mMacAddress);
            if(mMerchantDto != null ) {
                initialization(mMerchantDto);

            } else {
                // The whole content view is replaced, so none of the merchant views found above
                // stay on screen.
                setContentView(R.layout.map_view_no_network);
            }
        }

        mMoreNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),MoreNewsScreen.class);
                intent.putExtra("MAC_ADDRESS_KEY",mMacAddress);
                // A fixed id string, not a real news id, is passed to the news list screen.
                intent.putExtra("ID_NEWS_KEY","MERCHANT_DEFAULT_ID_NEWS");
                startActivity(intent);

            }
        });

        mCampaignDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The download starts only if an announcement was fetched and it lists at least
                // one campaign; otherwise the tap does nothing.
                if(mAnnDto != null) {
                    ArrayList<String> campaignList = mAnnDto.getmArrayListCampaign();
                    if(campaignList != null && campaignList.size()>0) {
                        DownloadCampaignAssyntask downloadBg = new MerchantInfoScreen.DownloadCampaignAssyntask();
                        downloadBg.execute();
                    }
                }

            }
        });

        // Switching from dislike to like moves one vote. For example, 5 likes and 3 dislikes with
        // status 2 become 6 likes and 2 dislikes, and the server is sent (1, -1). A fresh like
        // sends (1, 0). The two numbers match the change made to the like and dislike counts.
        mLikes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Disabling the pressed button stops the same vote from being counted twice in a
                // row, and re-enabling the other button lets the user switch sides.
                mLikes.setEnabled(false);
                mDislikes.setEnabled(true);
                mLikesCount++;
                mDatabaseService.updateMerLikeStatus(mMacAddress, 1);
                // user already was dislike
                if(mLikeStatus == 2) {
                    mDislikesCount--;
                    NetworkConnection.updateStatus(mMacAddress, 1, -1);

                }
                else {
                    NetworkConnection.updateStatus(mMacAddress, 1, 0);
                }
                mLikeStatus = 1;

                mLikeInfo.setText(Integer.toString(mLikesCount)+ " LIKES, "+Integer.toString(mDislikesCount)+" DISLIKES");
            }
        });

        // Mirror of the like handler. A switch from like sends (-1, 1) and removes one like; a
        // fresh dislike sends (0, 1).
        mDislikes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                mDislikes.setEnabled(false);
                mLikes.setEnabled(true);
                mDislikesCount++;
                mDatabaseService.updateMerLikeStatus(mMacAddress, 2);
                // user already was like
                if(mLikeStatus == 1) {
                    mLikesCount--;
                    NetworkConnection.updateStatus(mMacAddress, -1, 1);
                }
                else {
                    NetworkConnection.updateStatus(mMacAddress, 0, 1);
                }
                mLikeStatus = 2;

                mLikeInfo.setText(Integer.toString(mLikesCount)+ " LIKES, "+Integer.toString(mDislikesCount)+" DISLIKES");
            }
        });

        mCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                String number="tel:"+mMerchantDto.getMerchantPhone().trim();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                startActivity(callIntent);

            }
        });

        mMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                ViewMapAsynctask viewMapTask = new MerchantInfoScreen.ViewMapAsynctask();
                viewMapTask.execute();

            }
        });

        mLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                String url = mMerchantDto.getMerchantLink().trim();
                if (!url.startsWith("http://") && !url.startsWith("https://")) url="http://" + url;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(browserIntent);

            }
        });

        mEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL expects an array of recipients, so the single address is wrapped in
                // one.
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mMerchantDto.getMerchantEmail().trim() });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[iSpreader]");
                startActivity(emailIntent);

            }
        });

        mYoutube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                String url = mMerchantDto.getMerchantYoutube().trim();
                // Same scheme handling as the website link, applied to the video link.
                if (!url.startsWith("http://") && !url.startsWith("https://")) url="http://" + url;
                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(youtubeIntent);

            }
        });

    }

    /**
     * Releases the logo bitmap, detaches most click listeners and cancels the profile fetch, so
     * that a late result does not fill views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if(mLogoBmp != null) {
            mLogoBmp.recycle();
            mLogoBmp = null;
        }
        mLikes.setOnClickListener(null);
        mDislikes.setOnClickListener(null);
        mCall.setOnClickListener(null);
        mMap.setOnClickListener(null);
        mLink.setOnClickListener(null);
        mEmail.setOnClickListener(null);
        mYoutube.setOnClickListener(null);
        mMoreNews.setOnClickListener(null);

        // After cancel, the fetch task's isCancelled check skips filling the views and saving the
        // profile.
        if(mBga != null){
            mBga.cancel(true);
            mBga = null;
        }
        mLikes = null;
        mDislikes = null;
        mCall = null;
        mMap = null;
        mLink = null;
        mEmail = null;
        mYoutube = null;
        mMoreNews = null;
        bundle = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the announcement block only when the user's announcement status is above 0. The
     * download button appears only when the user record also counts at least one campaign. The
     * date comes from the user record and the text comes from the announcement.
     */
    private void displayAnnouncement(UserDto aUserDto, AnnouncementDto aAnnDto) {
        if(aUserDto.getAnnouncementStatus() > 0 ) {

            mAnnouncementLayout.setVisibility(View.VISIBLE);
            mAnnouncementContent.setVisibility(View.VISIBLE);
            mAnnouncementDate.setVisibility(View.VISIBLE);


            mAnnouncementTitle.setVisibility(View.VISIBLE);
            mAnnouncementButtomFrame.setVisibility(View.VISIBLE);
            if(aUserDto.getCampaignNumber() > 0) {
                mCampaignDownload.setVisibility(View.VISIBLE);
            }
            mAnnouncementDate.setText(aUserDto.getAnnouncementDate());
            mAnnouncementContent.setText(aAnnDto.getmContent());
        }
    }

    /**
     * Initialize the interface
     */
    private void initialization(MerchantDto aMerchantDto) {

        // A null profile leaves every section hidden.
        if(aMerchantDto != null) {
            mRL_MerchantDetail.setVisibility(View.VISIBLE);

            // Recycles any earlier bitmap so that a second call does not leave the old one
            // unreleased.
            if(mLogoBmp != null) {
                mLogoBmp.recycle();
                mLogoBmp = null;
            }

            // Loads the logo from the same path string that the background fetch passes to
            // Common.savePhotos; a null result leaves both logo views unchanged.
            mLogoBmp = Common.getImage(aMerchantDto.getMerchantLogo(), true);
            if(mLogoBmp != null) {
                mLogo_mini.setImageBitmap(mLogoBmp);
                mMerchantLogo.setImageBitmap(mLogoBmp);
            }

            mLikesCount = aMerchantDto.getLikes();
            mDislikesCount = aMerchantDto.getDislikes();
            mLikeInfo.setText(Integer.toString(mLikesCount)+" LIKES, "+Integer.toString(mDislikesCount)+" DISLIKES");
            mMerchantName.setText(aMerchantDto.getMerchantName());
            // Type codes 1 to 5 pick a category label; any other value leaves the type text as it
            // was in the layout.
            switch (aMerchantDto.getMerchantType()) {
                case 1:
                    mMerchantType.setText(getString(R.string.menu_restaurant));
                    break;
                case 2:
                    mMerchantType.setText(getString(R.string.menu_entertainment));
                    break;
                case 3:
                    mMerchantType.setText(getString(R.string.menu_shopping));
                    break;
                case 4:
                    mMerchantType.setText(getString(R.string.menu_housing));
                    break;
                case 5:
                    mMerchantType.setText(getString(R.string.menu_services));
                    break;
                default:
                    break;
            }

            // A vote button starts disabled only when the stored status agrees with a non-zero
            // count. For example, status 1 with 0 likes in the profile keeps the like button
            // enabled.
            mLikeStatus = mUseDto != null ? mUseDto.getLikeStatus() : 0;
            if (mLikeStatus == 1 && aMerchantDto.getLikes() > 0) {
                mLikes.setEnabled(false);
            } else if (mLikeStatus == 2 && aMerchantDto.getDislikes() > 0){
                mDislikes.setEnabled(false);
            }

            // Empty link, video or email values disable their buttons; trim is called on each
            // value, so these getters must return non-null strings.
            if (aMerchantDto.getMerchantLink().trim().length() == 0) {
                mLink.setEnabled(false);
            }
            if (aMerchantDto.getMerchantYoutube().trim().length() == 0) {
                mYoutube.setEnabled(false);
            }
            if (aMerchantDto.getMerchantEmail().trim().length() == 0) {
                mEmail.setEnabled(false);
            }
            // The map button is disabled only when both coordinates are exactly 0.0.
            if (aMerchantDto.getLatitude() == 0.0 && aMerchantDto.getLongtitude() == 0.0) {
                mMap.setEnabled(false);
            }

            mMerchantAddr.setText(aMerchantDto.getMerchantAddr());
            mIntroduction.setText(aMerchantDto.getMerchantDesc());

            // accumulative card
            if(aMerchantDto.isServiceCardSupported()) {

                mRL_AcummCard.setVisibility(View.VISIBLE);
                mFL_Middle.setVisibility(View.VISIBLE);
                mCardServiceRelativeLyout.setVisibility(View.VISIBLE);
                int userCumPoints = mUseDto != null ? mUseDto.getUserCumPoints() : 0;
                // Tier thresholds are inclusive upper bounds. With bronze 100 and silver 500, 100
                // points gives bronze, 101 gives silver and 501 gives gold. The gold threshold is
                // only displayed and never compared. The chosen tier (1, 2 or 3) is also stored
                // for this merchant.
                if(userCumPoints <= aMerchantDto.getBronzeCumPoint()) {
                    mCardName.setText(getString(R.string.BRONZE_CARD));
                    mRL_AcummCard.setBackgroundResource(R.drawable.ic_bronze_frame);
                    mDatabaseService.updateMerAchivedCard(mMacAddress, 1);

                } else if (userCumPoints <= aMerchantDto.getSilverCumPoint()) {
                    mCardName.setText(getString(R.string.SILVER_CARD));
                    mRL_AcummCard.setBackgroundResource(R.drawable.ic_silver_frame);
                    mDatabaseService.updateMerAchivedCard(mMacAddress, 2);
                } else {

                    mCardName.setText(getString(R.string.GOLD_CARD));
                    mRL_AcummCard.setBackgroundResource(R.drawable.ic_gold_frame);
                    mDatabaseService.updateMerAchivedCard(mMacAddress, 3);
                }

                mCummPoint.setText(Integer.toString(userCumPoints));
                // person name

                mPublisherName.setText(Common.getUsername(getApplicationContext()));

                // policy
                mBronzeCumPoint.setText(Integer.toString(aMerchantDto.getBronzeCumPoint()));
                mSilverCumPoint.setText(Integer.toString(aMerchantDto.getSilverCumPoint()));
                mGoldCumPoint.setText(Integer.toString(aMerchantDto.getGoldCumPoint()));

                mBronzePolicy.setText(aMerchantDto.getBronzePolicy());
                mSilverPolicy.setText(aMerchantDto.getSilverPolicy());
                mGoldPolicy.setText(aMerchantDto.getGoldPolicy());
            } else {
                // Merchants without card support keep both card sections hidden.
                mCardServiceRelativeLyout.setVisibility(View.GONE);
                mRL_AcummCard.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Builds parallel arrays indexed in list order, one entry per branch, so that MapScreen can
     * match titles, coordinates and images by position.
     */
    private void callMapActivity(ArrayList<BranchDto> aBranchList, String aMacAddress) {
        Intent intent = new Intent();
        intent.setClass(MerchantInfoScreen.this, MapScreen.class);
        int i = 0;
        int size = aBranchList.size();
        String logoPath = mMerchantDto.getMerchantLogo();
        String temp = "";
        String tittle[] = new String[size];
        double latitude[] = new double[size];
        double longitude[] = new double[size];
        String imgArr[] = new String[size];
        String macAddress[] = new String[size];

        for(BranchDto dto: aBranchList) {
            // The title joins the non-null parts. For example, name "A", a null address and phone
            // "123" give "A\nTel: 123"; a null name starts the title with a line break.
            temp = "";
            if(dto.getmBranchName() != null) {
                temp = dto.getmBranchName();
            }
            if(dto.getmAddress() != null) {
                temp += "\n" + dto.getmAddress();
            }

            if(dto.getmPhone() != null) {
                temp += "\nTel: " + dto.getmPhone();
            }
            tittle[i] = temp;
            latitude[i] = dto.getmLatitude();
            longitude[i] = dto.getmLongitude();
            // Every marker uses the merchant's logo path, and every MAC entry is an empty string.
            imgArr[i] = logoPath;
            macAddress[i] = "";
            i++;
        }

        intent.putExtra("LATITUDE_KEY", latitude);
        intent.putExtra("LONGTITUDE_KEY", longitude);
        intent.putExtra("TITLE_NEWS_KEY", tittle);
        intent.putExtra("IMAGE_BALLON_NEWS_KEY", imgArr);
        intent.putExtra("MAC_ADDRESS_KEY", macAddress);
        intent.putExtra("CATEGORY_NAME_KEY",getString(R.string.MERCHANT_TITLE));
        startActivity(intent);

    }

    /**
     * Get merchant profile from net work
     *
     */
    public class BackgoundAsynctask extends AsyncTask<Void,Void,MerchantDto> {


        /**
         * Runs off the UI thread and writes mMerchantDto directly. The MAC address is attached,
         * the logo downloaded and the announcement fetched only when the profile names a non-empty
         * logo path. A null profile is returned as is.
         */
        @Override
        protected MerchantDto doInBackground(Void... params) {

            mMerchantDto = NetworkConnection.getProfile(mDatabaseService, mMacAddress);

            if(mMerchantDto != null) {

                if(!mMerchantDto.getMerchantLogo().equals("")) {
                    mMerchantDto.setMacAddress(mMacAddress);
                    byte [] image = NetworkConnection.getImageProfile(mMacAddress);
                    if(image != null) {
                        try {
                            // A failed save is only logged; initialization then finds no image and
                            // leaves the logo views unchanged.
                            Common.savePhotos(mMerchantDto.getMerchantLogo(), image);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if(mUseDto != null ) {
                        // update announcement if at start screen it was set on
                        if(mUseDto.getAnnouncementStatus() == 1) {
                            mAnnDto = NetworkConnection.getAnnouncementDetail(mMacAddress);
                        }
                    }
                }

            }

            return mMerchantDto;

        }

        @Override
        protected void onPostExecute(MerchantDto result) {
            super.onPostExecute(result);

            if(!this.isCancelled()) {

                this.cancel(true);
                // A successful fetch is shown first and then stored, updating the existing row for
                // this MAC address or inserting a new one.
                if(result != null) {
                    initialization(result);
                    if(mUseDto != null && mAnnDto != null) {
                        displayAnnouncement(mUseDto, mAnnDto);
                        // An announcement that lists no campaigns is cleared from the user record
                        // right away, and the broadcast tells listeners that merchant data
                        // changed.
                        if(mAnnDto.getmNumberOfCampaign() == 0 ) {
                            mDatabaseService.updateUserAnnouncementStatus(mMacAddress, 0);
                            Intent intent = new Intent(Common.NOTIFICATION_HAS_UPDATE_MERCHANT);
                            sendBroadcast(intent);
                        }
                    }

                    boolean isExist = mDatabaseService.checkExistedProfile(result.getMacAddress());
                    if(!isExist) {
                        mDatabaseService.insertProfile(result);
                    } else {
                        mDatabaseService.updateProfile(result);
                    }
                }else {
                    // A failed fetch falls back to the cached profile; if there is none, the
                    // detail views stay hidden.
                    mMerchantDto = mDatabaseService.getProfile(mMacAddress);
                    if(mMerchantDto != null ) {
                        initialization(mMerchantDto);
                    }
                }
            }
            // The progress bar is hidden whether or not the result was used.
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressBar.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Get the merchant's branches and show them on the map
     *
     */
    public class ViewMapAsynctask extends AsyncTask<Void,Void,ArrayList<BranchDto>> {


        /**
         * A null branch list from the network becomes an empty list. The merchant's own address is
         * added as one more marker only when both of its coordinates are non-zero.
         */
        @Override
        protected ArrayList<BranchDto> doInBackground(Void... params) {

            ArrayList<BranchDto> tempList;
            tempList = NetworkConnection.getBranchListByMerchant(mMacAddress);

            // handle no network case
            if(tempList == null) {
                tempList = new ArrayList<BranchDto>();
            }

            // add merchant main address
            if(mMerchantDto.getLongtitude() != 0.0 && mMerchantDto.getLatitude() != 0.0) {
                BranchDto dto = new BranchDto();
                dto.setmBranchName(mMerchantDto.getMerchantName());
                dto.setmAddress(mMerchantDto.getMerchantAddr());
                dto.setmPhone(mMerchantDto.getMerchantPhone());
                dto.setmLongitude(mMerchantDto.getLongtitude());
                dto.setmLatitude(mMerchantDto.getLatitude());
                tempList.add(dto);
            }

            // sending data to map screen
            callMapActivity(tempList, mMacAddress);

            return tempList;
        }

        @Override
        protected void onPostExecute(ArrayList<BranchDto> result) {
            super.onPostExecute(result);
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }

            if(!isCancelled() && result == null ) {
                Toast.makeText(getApplicationContext(), getString(R.string.NO_GPS),
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cancelling the dialog, for example with the back key, cancels the task and also
            // closes this screen.
            DialogInterface.OnCancelListener dialogInterface = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ViewMapAsynctask.this.cancel(true);
                    finish();
                }
            };

            // The dialog is indeterminate and cancelable, and it is wired to the listener above.
            mProgressDialog = ProgressDialog.show(MerchantInfoScreen.this, "",
                    getApplicationContext().getString(R.string.Loading), true,
                    true, dialogInterface);
        }

    }

    /**
     * Downloads each campaign named in the fetched announcement and stores it through NewsHandler.
     * It then records how many campaigns are still pending, so that the announcement stays active
     * until all of them are stored.
     */
    public class DownloadCampaignAssyntask extends AsyncTask<Void,Void,Integer> {


        @Override
        protected Integer doInBackground(Void... params) {
            int downloadNumber = 0;
            NewsHandler  newsHandler = new NewsHandler(getApplicationContext());
            ArrayList<String> campaignList =mAnnDto.getmArrayListCampaign();
            JSONObject jSON;
            for(int i=0; i < campaignList.size(); i++) {

                String result = NetworkConnection.getCampaign(campaignList.get(i));
                // Responses ending in "[]" are skipped, and parse failures are only logged. Both
                // count as not downloaded.
                if(!result.endsWith("[]")) {
                    try {
                        jSON = new JSONObject(result);

                        boolean  iSuccessed = newsHandler.setNews(jSON);
                        if(iSuccessed) {
                            downloadNumber++;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // For example, 3 campaigns with 2 stored leave 1 pending, which is saved with the
            // original announcement date. When all 3 are stored, the announcement status is reset
            // to 0.
            int remainItem = (campaignList.size() - downloadNumber);
            if(remainItem == 0) {
                mDatabaseService.updateUserAnnouncementStatus(mMacAddress, 0);
            } else {
                AnnouncementDto remainingAnnouncement = new AnnouncementDto();
                remainingAnnouncement.setmMacAddress(mMacAddress);
                remainingAnnouncement.setmDate(mAnnDto.getmDate());
                remainingAnnouncement.setmNumberOfCampaign(remainItem);

                mDatabaseService.updateUserAnnouncement(remainingAnnouncement);
            }
            return downloadNumber;
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            // The toast shows the count of stored campaigns, such as "2 " followed by the
            // completion text, and the broadcast asks listeners to refresh the merchant data.
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if(!isCancelled()) {

                Toast.makeText(getApplicationContext(),
                        Integer.toString(result) + " " + getString(R.string.download_completed),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Common.NOTIFICATION_HAS_UPDATE_MERCHANT);
                sendBroadcast(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // As in the map task, cancelling the loading dialog stops the download and closes the
            // screen.
            DialogInterface.OnCancelListener dialogInterface = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    DownloadCampaignAssyntask.this.cancel(true);
                    finish();
                }
            };

            mProgressDialog = ProgressDialog.show(MerchantInfoScreen.this, "",
                    getApplicationContext().getString(R.string.Loading), true,
                    true, dialogInterface);
        }

    }
}
