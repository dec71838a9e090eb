/*
 * Builds the home screen shown after login: a three-column grid of feature tiles and a navigation
 * drawer, both filled from the login values kept in the "my_login" preferences. Most tiles and
 * options-menu entries start MainActivity with a POSITION extra, while the Punch In tile first
 * checks the network and the connected Wi-Fi BSSID. The grid's visible length comes from a role id
 * read from the local employeeRole table on every getItemCount call, so the last tiles are hidden
 * for some roles. On create it also starts a Play Store page scrape, whose version text is
 * compared through value(), and three tasks, each given a web-service URL. Drawer items go through
 * navigate(), which handles profile, logout, release info, password change and SIM registration
 * behind the READ_PHONE_STATE permission.
 */
package com.bravirio.hrkraft;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirio.database.DBHelper;
import com.bravirio.global.GlobalClass;
import com.bravirio.global.RecyclerItemClickListener;
import com.bravirio.model.ModelHomeMenu;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import static android.Manifest.permission.READ_PHONE_STATE;

public class Home2Screen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    Toolbar mToolbar;
    NavigationView mDrawer;
    /**
     * Initialised with the activity itself and used as the Context for dialogs, toasts, the
     * database helper and the package manager.
     */
    Context context = this;
    /**
     * Passed to getPackageInfo in GetVer to read the installed versionName, which is compared with
     * the version scraped from the store page.
     */
    String package_name = "com.bravirio.hrkraft";
    /**
     * Key in the default shared preferences that becomes true once the drawer has been opened
     * automatically on a first launch.
     */
    private static final String FIRST_TIME = "first_time";
    /**
     * Key read from savedInstanceState in onCreate to choose which drawer item navigate() runs
     * when the activity is recreated.
     */
    private static final String SELECTED_ITEM_ID = "selected_item_id";
    /**
     * Matched in onRequestPermissionsResult so that only the READ_PHONE_STATE request started by
     * requestPermission() triggers SIM registration.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Public static handle to the current instance, assigned at the start of onCreate.
     */
    public static Activity fa_home;

    /**
     * Cached copy of the FIRST_TIME flag, refreshed by didUserSeeDrawer() and set by
     * markDrawerSeen().
     */
    boolean mUserSawDrawer = false;
    int mSelectedId;
    CardView taskmanager, holiday, leave, checklist, employee, hire, doc, notification, send_msg, calendar, salaryslip, punchin, admin;

    /**
     * Parallel to recyclerViewTitleText: prepareData() pairs entry i of each array into tile i, so
     * both arrays must keep the same order and length (13 each).
     */
    private final int[] recyclerViewImages = {R.mipmap.ic_mail_black_24dp, R.mipmap.ic_notifications_black_24dp, R.mipmap.ic_assignment_black_24dp,
            R.mipmap.ic_event_note_black_24dp, R.mipmap.ic_mode_edit_black_24dp, R.mipmap.ic_date_range_black_24dp, R.mipmap.ic_people_black_24dp,
            R.mipmap.ic_fingerprint_black_24dp, R.mipmap.ic_picture_as_pdf_black_24dp, R.mipmap.ic_description_black_24dp,
            R.mipmap.ic_assignment_turned_in_black_24dp, R.mipmap.ic_location_city_black_24dp, R.mipmap.ic_people_black_24dp};

    /**
     * The order fixes each tile's grid position, which is also the case number in the click switch
     * and in the colour switch of onBindViewHolder. getItemCount trims from the end, so Report,
     * then Hire Kraft, are the tiles hidden for lower roles.
     */
    private final String[] recyclerViewTitleText = {"Send Message", "View Notification", "Task Manager", "Calendar", "Request Leave",
            "Holiday Calender", "Employee Registry", "Punch In", "Salary Slip", "Document", "Check List", "Hire Kraft", "Report"};

    RecyclerView mRecyclerView;

    SharedPreferences sp;
    DBHelper dbh;
    SQLiteDatabase db;
    Cursor cur;
    String local_username, imgUrl;
    String emp_id, emp_mgr_id;
    ImageView iv_head;

        /**
         * Passed to the ActivityCompat permission calls, which need an Activity rather than a
         * plain Context.
         */
        private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2_screen);
        fa_home = this;
        // Missing keys fall back to "1" for the name and ids and to an empty string for the image
        // URL, which later selects the bundled avatar.
        sp = getSharedPreferences("my_login", Context.MODE_PRIVATE);
        local_username = sp.getString("UNAME", "1");
        imgUrl = sp.getString("imageurl", "");
        emp_id = sp.getString("EMP_ID", "1");
        emp_mgr_id = sp.getString("emp_mgr_id", "1");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        //Get Verion for update
        getVer();
        setSupportActionBar(mToolbar);
        // A null title leaves the toolbar without title text, so only the drawer toggle and menu
        // are shown.
        getSupportActionBar().setTitle(null);

        //Set Recycler View
        mRecyclerView.setHasFixedSize(true);

        // Three columns: with all 13 tiles that gives four full rows and one tile in a fifth row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        ArrayList<ModelHomeMenu> menuData = prepareData();

        // The adapter keeps a reference to menuData; getItemCount decides how many of its entries
        // are actually shown.
        DataAdapter mAdapter = new DataAdapter(getApplicationContext(), menuData);
        mRecyclerView.setAdapter(mAdapter);

        //Recycler View Button
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // One intent is built per tap. Tiles 0–6 pass their own index, while tiles 8–10
                // pass 10–12, so the grid never requests MainActivity positions 8 or 9.
                Intent in = new Intent(Home2Screen.this, MainActivity.class);
                switch (position) {
                    case 0:
                        in.putExtra("POSITION", 0);   //Send Message
                        startActivity(in);
                        break;
                    case 1:
                        in.putExtra("POSITION", 1);   //View Notification
                        startActivity(in);
                        break;
                    case 2:
                        in.putExtra("POSITION", 2);   //Task Manager
                        startActivity(in);
                        break;
                    case 3:
                        in.putExtra("POSITION", 3);    //Calendar
                        startActivity(in);
                        break;
                    case 4:
                        in.putExtra("POSITION", 4);    //Request Leave
                        startActivity(in);
                        break;
                    case 5:
                        in.putExtra("POSITION", 5);    //Holiday Calender
                        startActivity(in);
                        break;
                    case 6:
                        in.putExtra("POSITION", 6);    //Employee Registry
                        startActivity(in);
                        break;
                    case 7:
                        // Punch In opens only when a network is available and the current Wi-Fi
                        // BSSID equals the fixed value below; otherwise a toast explains which
                        // check failed.
                        if (GlobalClass.isNetworkAvailable(context)) {
                            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            String bssid = wifiInfo.getBSSID();
                            String wifi = wifiInfo.getSSID();
                            Log.i("WIFI", bssid + wifi);
                            // getBSSID() returns null when no Wi-Fi connection is active, so the
                            // null test must come before equals() to avoid a NullPointerException.
                            if (bssid == null) {
                                Toast.makeText(context, "No WiFi", Toast.LENGTH_LONG).show();
                            } else if (bssid.equals("00:00:5e:00:53:01")) {
                                in.putExtra("POSITION", 7);    //Punch In
                                startActivity(in);
                            } else {
                                Toast.makeText(context, "Please Connect With officenet WIFI", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "No Internet", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 8:
                        // Grid tile 8 maps to POSITION 10, the same value the options menu sends
                        // for salary slip.
                        in.putExtra("POSITION", 10);    //Salary Slip
                        startActivity(in);
                        break;
                    case 9:
                        in.putExtra("POSITION", 11);   //Document
                        startActivity(in);
                        break;
                    case 10:
                        in.putExtra("POSITION", 12);   //Check List
                        startActivity(in);
                        break;
                    case 11:
                        // Hire Kraft and Report open their own activities instead of MainActivity.
                        // These are the two last tiles that getItemCount can hide.
                        Intent intent1 = new Intent(context, HireKraftMenu.class);   //Hire Kraft
                        startActivity(intent1);
                        break;
                    case 12:
                        Intent intent = new Intent(context, Report.class);   //Report
                        startActivity(intent);
                        break;
                }
            }
        }));

        //Navigation Drawer
        mDrawer = (NavigationView) findViewById(R.id.navigation_view);
        // The header is inflated without a parent and attached through addHeaderView. The name
        // shown is the stored username in upper case, or "1" when none was stored.
        View nav_header = LayoutInflater.from(this).inflate(R.layout.drawer_header, null);
        ((TextView) nav_header.findViewById(R.id.name)).setText(local_username.toUpperCase());
        iv_head = (ImageView) nav_header.findViewById(R.id.circleView);

        // An empty stored image URL falls back to the bundled placeholder; otherwise Picasso loads
        // the remote image into the header's circle view.
        if (imgUrl.equals("")) {
            Picasso.with(this).load(R.mipmap.user).into(iv_head);
        } else {
            Picasso.with(this).load(imgUrl).into(iv_head);
        }

        mDrawer.addHeaderView(nav_header);
        mDrawer.setNavigationItemSelectedListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        // The toggle is registered as the drawer listener so the toolbar icon follows the drawer's
        // open and close state; syncState sets the icon for the current state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // On the first launch the drawer is opened once and the flag is stored, so every later
        // launch starts with it closed.
        if (!didUserSeeDrawer()) {
            showDrawer();
            markDrawerSeen();
        } else {
            hideDrawer();
        }

        // navigation_item_0 matches no branch in navigate(), so a fresh start does nothing here. A
        // restored id re-runs its branch; a saved profile id, for example, would start Profile
        // again.
        mSelectedId = savedInstanceState == null ? R.id.navigation_item_0 : savedInstanceState.getInt(SELECTED_ITEM_ID);
        navigate(mSelectedId);

        //Employee Role
        String url_emp_roal = "https://hr-api.example/ws-slim/api/index.php/role";
        // The three tasks are started one after another on every create, each with its own URL,
        // and onCreate does not wait for their results.
        EmployeeRole employeeRole = new EmployeeRole(context);
        employeeRole.execute(url_emp_roal);

        //Get Employee Name
        String url = "https://hr-api.example/ws-slim/api/index.php/employees";
        GetName getName = new GetName(context);
        getName.execute(url);

        //Get Department
        String url_dept = "https://hr-api.example/ws-slim/api/index.php/getdepartments";
        GetDept getDept = new GetDept(context);
        getDept.execute(url_dept);
    }

    /**
     * Creates one ModelHomeMenu per title, pairing it with the image at the same index.
     */
    private ArrayList<ModelHomeMenu> prepareData() {

        ArrayList<ModelHomeMenu> menuData = new ArrayList<>();
        for (int i = 0; i < recyclerViewTitleText.length; i++) {
            ModelHomeMenu modelHomeMenu = new ModelHomeMenu();
            modelHomeMenu.setRecyclerViewTitleText(recyclerViewTitleText[i]);
            modelHomeMenu.setRecyclerViewImage(recyclerViewImages[i]);
            menuData.add(modelHomeMenu);
        }
        return menuData;
    }

    /**
     * Opens the database on each call and looks up the first employeeRole row for the given
     * username, which the adapter passes in lower case. It returns an empty string when no row
     * matches and the row's role_id otherwise, closing both the cursor and the helper before
     * returning.
     */
    private String getRoleId(String local_username) {
        String role_id;
        dbh = new DBHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cur = db.rawQuery("select * from employeeRole where username = ?", new String[]{local_username});
        if (cur.getCount() == 0) {
            role_id = "";
        } else {
            cur.moveToFirst();
            role_id = cur.getString(cur.getColumnIndex("role_id"));
        }
        cur.close();
        dbh.close();
        return role_id;
    }

    /**
     * Reads FIRST_TIME with false as the default, so a fresh install reports that the drawer has
     * not been seen.
     */
    private boolean didUserSeeDrawer() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserSawDrawer = sharedPreferences.getBoolean(FIRST_TIME, false);
        return mUserSawDrawer;
    }

    /**
     * apply() writes the flag in the background; the in-memory mUserSawDrawer is set first so it
     * is correct immediately.
     */
    private void markDrawerSeen() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserSawDrawer = true;
        sharedPreferences.edit().putBoolean(FIRST_TIME, mUserSawDrawer).apply();
    }

    private void showDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    private void hideDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Dispatches on the drawer menu id. Ids not listed here, including navigation_item_0, fall
     * through with no effect.
     */
    private void navigate(int mSelectedId) {

        if (mSelectedId == R.id.profile) {
            Intent in = new Intent(context, Profile.class);
            startActivity(in);
            hideDrawer();
        }else if (mSelectedId == R.id.logout) {
            // Logout removes the name, password, employee id and image URL, but leaves emp_mgr_id.
            // finish() removes this screen so Back does not return to it after LoginActivity
            // starts.
            sp = getSharedPreferences("my_login", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.remove("UNAME");
            ed.remove("PWD");
            ed.remove("EMP_ID");
            ed.remove("imageurl");
            ed.apply();
            Intent intent = new Intent(Home2Screen.this, LoginActivity.class);
            startActivity(intent);
            finish();
            hideDrawer();
        } else if (mSelectedId == R.id.release) {
            // Shows the release-info layout in a dialog whose OK button only cancels it.
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            View v = getLayoutInflater().inflate(R.layout.hrkraft_release_info, null);
            adb.setView(v);
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            adb.show();
            hideDrawer();
        } else if (mSelectedId == R.id.changepwd) {
            Intent in = new Intent(Home2Screen.this, ChangePassword.class);
            startActivity(in);
            hideDrawer();
        } else if (mSelectedId == R.id.registar) {
            // The drawer is closed before the dialog appears. Yes checks READ_PHONE_STATE: if it
            // is already granted, registration starts at once; otherwise permission is requested
            // and registration resumes in onRequestPermissionsResult after a grant.
            hideDrawer();
            new AlertDialog.Builder(context)
                    .setTitle("Register Your Sim Card")
                    .setMessage("Register Your Sim Card to Get Your Salary Slip")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (!checkPermission()) {
                                requestPermission();
                            } else {
                                String url_reg = "https://hr-api.example/ws-slim/api/index.php/registerEmpMobile";
                                RegisterSim registerSim = new RegisterSim();
                                registerSim.execute(url_reg);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Marking the item checked highlights it in the drawer; returning true tells the
        // NavigationView the selection was handled.
        menuItem.setChecked(true);
        mSelectedId = menuItem.getItemId();
        navigate(mSelectedId);
        return true;
    }

    /**
     * Inflates R.menu.items, whose entries are handled in onOptionsItemSelected below.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.items, menu);
        return true;
    }

    /**
     * Uses the same POSITION values as the grid, for example 10 for salary slip, and one reused
     * intent is started per recognised item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = new Intent(Home2Screen.this, MainActivity.class);
        switch (item.getItemId()) {
            case R.id.send_message: {
                i.putExtra("POSITION", 0);
                startActivity(i);
            }
            break;
            case R.id.view_notification: {
                i.putExtra("POSITION", 1);
                startActivity(i);
            }
            break;
            case R.id.task_manager: {
                i.putExtra("POSITION", 2);
                startActivity(i);
            }
            break;
            case R.id.calendar: {
                i.putExtra("POSITION", 3);
                startActivity(i);
            }
            break;
            case R.id.request_leave: {
                i.putExtra("POSITION", 4);
                startActivity(i);
            }
            break;
            case R.id.holiday_calender: {
                i.putExtra("POSITION", 5);
                startActivity(i);
            }
            break;
            case R.id.employee_registry: {
                i.putExtra("POSITION", 6);
                startActivity(i);
            }
            break;
            case R.id.punch_in: {
                i.putExtra("POSITION", 7);
                startActivity(i);
            }
            break;
            case R.id.salary_silip: {
                i.putExtra("POSITION", 10);
                startActivity(i);
            }
        }
        // Returns true for every id, so unmatched items are also reported as handled.
        return true;
    }

    //Adapter for Recycler View
    private class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

        /**
         * Holds the list passed in by reference; onBindViewHolder indexes it directly by adapter
         * position.
         */
        private ArrayList<ModelHomeMenu> arrayList;
        private Context mcontext;

        //RecyclerView ViewHolder
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private ImageView imageView;
            private CardView cv;

            /**
             * Looks up the title, icon and card views once per inflated row, so binding does not
             * need to search the view tree again.
             */
            public ViewHolder(View v) {
                super(v);
                textView = (TextView) v.findViewById(R.id.text);
                imageView = (ImageView) v.findViewById(R.id.image);
                cv = (CardView) v.findViewById(R.id.card_view);
            }
        }

        public DataAdapter(Context context, ArrayList<ModelHomeMenu> items) {
            this.arrayList = items;
            this.mcontext = context;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {

            holder.textView.setText(arrayList.get(i).getRecyclerViewTitleText());
            holder.imageView.setImageResource(arrayList.get(i).getRecyclerViewImage());

            switch (i) {
                case 0: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#8bc54b"));
                }
                break;
                case 1: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#ffffff"));
                }
                break;
                case 2: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#fabe00"));
                }
                break;
                case 3: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#607D8B"));
                }
                break;
                case 4: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#d42e62"));
                }
                break;
                case 5: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#45d2ac"));
                }
                break;
                case 6: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#45d2ac"));
                }
                break;
                case 7: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#ffeb3b"));
                }
                break;
                case 8: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#4CAF50"));
                }
                break;
                case 9: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#9FA8DA"));
                }
                break;
                case 10: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#FF7043"));
                }
                break;
                case 11: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#FF9800"));
                }
                break;
                case 12: {
                    holder.cv.setCardBackgroundColor(Color.parseColor("#E53935"));
                }
                break;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with the parent and attachToRoot false gives the row grid layout params
            // without adding it to the parent twice.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_menu_row_layout, viewGroup, false);
            DataAdapter.ViewHolder viewHolder = new DataAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemCount() {

            int count = 0;
            String role_id = getRoleId(local_username.toLowerCase());
            Log.e("ROAL ID", role_id+local_username);
            // Role 1 sees every item, roles 3 and 5 all but the last, others all but the last two
            if (role_id.equals("1")) {
                count = arrayList.size();
            } else if (role_id.equals("3") || role_id.equals("5")) {
                count = arrayList.size() - 1;
            } else {
                count = arrayList.size() - 2;
            }
            return count;
        }
    }

    /**
     * Starts the version check in the background; its result is handled on the main thread in
     * onPostExecute.
     */
    private void getVer() {
        GetVer verTask = new GetVer();
        verTask.execute();
    }

    /**
     * Returns the version text from the store page, or null when the request fails or the page has
     * no matching element.
     */
    private class GetVer extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... params) {
            String newVersion = null;
            try {
                // Waits up to 30 seconds, then takes the first div whose itemprop is
                // softwareVersion. ownText() reads only that element's direct text, not its
                // children's.
                Element version = Jsoup.connect("https://play.google.com/store/apps/details?id=com.bravirio.hrkraft&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]").first();
                if (version != null) {
                    newVersion = version.ownText();
                    Log.e("new Version", newVersion);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return newVersion;
        }

        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // With no online version there is nothing to compare, so no dialog is shown.
            if (onlineVersion == null) {
                return;
            }
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(package_name, 0);
                String currentVersion = pInfo.versionName;
                // Worked example: installed "1.2.3" gives 10203 and online "1.3.0" gives 10300, so
                // the dialog appears. Version text that is not numeric throws
                // NumberFormatException, which the catch below absorbs.
                if (value(currentVersion) < value(onlineVersion)) {
                    // The negative button, labelled "Update now", opens the store page; the
                    // positive button, "Later", just dismisses the dialog.
                    new AlertDialog.Builder(Home2Screen.this)
                            .setIcon(R.mipmap.ic_add_alert_black_24dp)
                            .setTitle("Update available")
                            .setMessage("An update for HRKraft Version : "+onlineVersion+" is available on Play Store.")
                            .setNegativeButton("Update now", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bravirio.hrkraft&hl=en"));
                                    startActivity(intent);
                                }})
                            .setPositiveButton("Later", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    // Turns a dotted version such as "1.2.3" into a comparable number, two digits per part
    private long value(String string) {
        // Splits at the last dot and recurses on the left part. For "1.2.3", value("1.2") is
        // 1*100+2 = 102, and 102*100+3 = 10203. A part without digits makes Long.valueOf throw
        // NumberFormatException.
        string = string.trim();
        if (string.contains(".")) {
            final int index = string.lastIndexOf(".");
            return value(string.substring(0, index)) * 100 + value(string.substring(index + 1));
        } else {
            return Long.valueOf(string);
        }
    }

    /**
     * Returns true only when READ_PHONE_STATE is currently granted to the app.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A rationale toast appears when the system reports that the user declined before, and the
     * permission request is sent in either case.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, READ_PHONE_STATE)) {
            Toast.makeText(context, "READ PHONE permission allows us to access Sim data.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, new String[]{READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String url_reg = "https://hr-api.example/ws-slim/api/index.php/registerEmpMobile";
                    RegisterSim registerSim = new RegisterSim();
                    registerSim.execute(url_reg);
                    Toast.makeText(context, "Permission Granted.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Permission Denied.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
