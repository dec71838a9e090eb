/*
 * Runs the signed-in screen. It reads the stored login name and picture URL from the "my_login"
 * preferences to fill the navigation drawer header. It then shows one content fragment chosen by
 * the integer that the launching intent carries under "POSITION". Toolbar menu choices go through
 * the same display switch, which recolours the toolbar, sets the heading text and swaps the
 * fragment in content_frame. Drawer items open other activities, clear the login keys, show a
 * release dialog, or start a SIM registration that first needs the phone-state permission. In
 * guest mode, read from FirstScreenActivity, the drawer is locked shut and every menu item is
 * hidden.
 */
package com.bravirio.hrkraft;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String SELECTED_ITEM_ID = "selected_item_id";

    NavigationView mDrawer;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    Toolbar mActionBar;
    /**
     * Id of the last drawer item chosen, written by onNavigationItemSelected just before navigate
     * runs.
     */
    int mSelectedId;
    /**
     * Field initializers run when the object is built, so this is the activity itself; it is used
     * as the context for intents, dialogs, toasts and permission checks.
     */
    Context context=this;

    ImageView iv,iv_head;
    TextView label;
    String local_username;
    /**
     * Filled in onCreate; it holds an empty string when no "imageurl" key is stored, and that
     * empty value selects the bundled user icon.
     */
    String imgUrl;
    SharedPreferences sp;
    /**
     * Passed with the phone-state request and matched in onRequestPermissionsResult to recognise
     * that request's answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Static handle to the running instance; MessageBoard reads MainActivity.fa as its context
     * when its object is built.
     */
    public static Activity fa;
    /**
     * Static handle used by requestPermission for the rationale check and the permission request.
     */
    private static Activity activity;


    private View view1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Heading text view that display rewrites for each screen.
        label=(TextView)findViewById(R.id.head);
        iv=(ImageView)findViewById(R.id.img);
        mActionBar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(mActionBar);
        // Clearing the action bar title means the toolbar shows only the heading held in label.
        getSupportActionBar().setTitle(null);

        // Set before display creates any fragment, because MessageBoard captures MainActivity.fa
        // at construction time.
        fa=this;
        activity=this;

        sp= getSharedPreferences("my_login", Context.MODE_PRIVATE);
        // Falls back to "1" when no user name is stored; the header shows the name in upper case.
        local_username=sp.getString("UNAME","1");
        imgUrl=sp.getString("imageurl","");



        mDrawer = (NavigationView) findViewById(R.id.navigation_view);

        // The header is inflated on its own and attached with addHeaderView below, so its views
        // are looked up on nav_header rather than on the activity.
        View nav_header = LayoutInflater.from(this).inflate(R.layout.drawer_header, null);
        TextView name=(TextView)nav_header.findViewById(R.id.name);
        name.setText(local_username.toUpperCase());
        iv_head=(ImageView)nav_header.findViewById(R.id.circleView);

        // An empty URL, the default when the key is missing, loads the bundled user icon; any
        // other value is fetched by Picasso into the round header image.
        if (imgUrl.equals(""))
        {
            Picasso.with(this)
                    .load(R.mipmap.user)
                    .into(iv_head);
        }
        else
        {
            Picasso.with(this)
                    .load(imgUrl)
                    .into(iv_head);
        }
        mDrawer.addHeaderView(nav_header);


        mDrawer.setNavigationItemSelectedListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (!FirstScreenActivity.guestMode)
        {
            // The toggle ties the drawer to the toolbar's navigation button; syncState makes the
            // indicator match the drawer's current open or closed state.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,mActionBar,R.string.drawer_open,R.string.drawer_close);

            mDrawerLayout.setDrawerListener(mDrawerToggle);

            mDrawerToggle.syncState();

        }
        else if (FirstScreenActivity.guestMode)
        {
            // Locked closed, the drawer cannot be swiped open, and no toggle is created, so
            // mDrawerToggle stays null in guest mode.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }


        // The launching intent must carry extras; a missing "POSITION" key reads as 0, which opens
        // SendMessage.
        int n=getIntent().getExtras().getInt("POSITION");
        display(n);
    }


    /**
     * Maps positions 0 to 16 to a toolbar colour, a heading and a new fragment; for example, 3
     * gives the Calender fragment under "CALENDAR". Any other value falls to default, leaves
     * fragment null and keeps the current screen and toolbar.
     */
    private void display(int position) {

        Fragment  fragment = null;
        switch (position){

            case 0:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8bc54b")));
                label.setText("SEND MESSAGE");
                fragment = new SendMessage();
                break;

            case 1:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9E9E9E")));
                label.setText("Message Board");
                fragment = new MessageBoard();
                break;

            case 2:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fabe00")));
                label.setText("TASK MANAGER");
                fragment = new TaskManager();
                break;

            case 3:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fabe00")));
                label.setText("CALENDAR");
                fragment = new Calender();
                break;

            case 4:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d42e62")));
                label.setText("REQUEST LEAVE");
                fragment = new ViewLeave();
                break;

            case 5:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#45d2ac")));
                label.setText("HOLIDAY CALENDER");
                fragment = new ViewHolidays();
                break;

            case 6:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fabe00")));
                label.setText("EMPLOYEE REGISTRY");
                fragment = new EmployeeReg();
                break;

            case 7:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffeb3b")));
                label.setText("PUNCH IN");
                fragment = new PunchIn();
                break;

            case 8:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
                label.setText("ATTENDANCE REPORT");
                fragment = new AllAttendance();
                break;

            case 9:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
                label.setText("Leave REPORT");
                fragment = new LeaveReport();
                break;

            case 10:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4CAF50")));
                label.setText("Salary Slip");
                fragment =new SalarySlip();
                break;
            case 11:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9FA8DA")));
                label.setText("Documents");
                fragment =new Document();
                break;
            case 12:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF7043")));
                label.setText("Check List");
                fragment =new CheckList();
                break;
            case 13:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00BCD4")));
                label.setText("Balance Leave");
                fragment =new BalLeave();
                break;
            case 14:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00BCD4")));
                label.setText("Attendance Log");
                fragment =new AttendenceLog();
                break;
            case 15:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF9800")));
                label.setText("Hire Kraft");
                fragment =new HireKraft();
                break;

            case 16:
                mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF9800")));
                label.setText("Pipeline");
                fragment =new Pipeline();
                break;

            default:
                break;
        }
        if (fragment != null){
            FragmentManager fragmentManager = getFragmentManager();
            // The replace is not added to the back stack, so Back does not return to the previous
            // screen chosen here; only transactions that fragments add themselves, such as
            // MessageBoard's button, can be popped.
            fragmentManager.beginTransaction().replace(R.id.content_frame,fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.items2, menu);
        // Guests get the inflated menu with every item hidden, so the toolbar shows no menu
        // actions.
        if (FirstScreenActivity.guestMode)
        {
            for (int i=0;i<menu.size();i++)
            {
                menu.getItem(i).setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Turns toolbar menu ids into display positions, for example send_message to 0 and
     * salary_silip to 10. It returns true for every item, including unmatched ones, which change
     * nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()){

            case R.id.home:
                // Finishing returns the user to whichever activity launched this one.
                finish();
                break;

            case R.id.calendar:
                display(3);
                break;
            case R.id.send_message:
                display(0);
                break;
            case R.id.view_notification:
                display(1);
                break;
            case R.id.task_manager:
                display(2);
                break;
            case R.id.request_leave:
                display(4);
                break;
            case R.id.holiday_calender:
                display(5);
                break;
            case R.id.employee_registry:
                display(6);
                break;
            case R.id.punch_in:
                display(7);
                break;
            case R.id.salary_silip:
                display(10);
                break;

            default:
                break;
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        // Fragments that were added to the back stack are popped one at a time; the activity
        // closes only when the stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Marks the tapped item as checked, keeps its id and hands it to navigate; returning true
     * keeps the item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        menuItem.setChecked(true);
        mSelectedId = menuItem.getItemId();
        navigate(mSelectedId);
        return true;
    }

    /**
     * Compares the id with the drawer items; an id that matches none of the branches does nothing
     * and leaves the drawer open.
     */
    private void navigate(int mSelectedId) {
        if(mSelectedId == R.id.profile){
            Intent in=new Intent(context,Profile.class);
            startActivity(in);
            hideDrawer();

        }else if(mSelectedId == R.id.logout){
            // Logout removes only the name, password and employee id keys; the stored "imageurl"
            // stays.
            sp = getSharedPreferences("my_login",Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.remove("UNAME");
            ed.remove("PWD");
            ed.remove("EMP_ID");
            ed.apply();

            Intent intent=new Intent(context,LoginActivity.class);
            startActivity(intent);
            // The home screen is finished as well, so Back from the login screen cannot reach it;
            // Home2Screen.fa_home must refer to a live activity here.
            Home2Screen.fa_home.finish();
            finish();
            hideDrawer();

        }else if(mSelectedId == R.id.release){

            // Shows the release information layout in a dialog whose OK button cancels it.
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            View v = getLayoutInflater().inflate(R.layout.hrkraft_release_info, null);
            adb.setView(v);
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    d.cancel();
                }
            });
            adb.show();


            hideDrawer();

        }
        else if(mSelectedId == R.id.changepwd){
            Intent in=new Intent(MainActivity.this, ChangePassword.class);
            startActivity(in);
            hideDrawer();

        }

        else if (mSelectedId == R.id.registar){

            // The drawer closes before the confirmation dialog appears.
            hideDrawer();
            new AlertDialog.Builder(context)
                    .setTitle("Register Your Sim Card")
                    .setMessage("Register Your Sim Card to Get Your Salary Slip")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // On Yes, if the phone-state permission is missing it is requested and
                            // registration continues in onRequestPermissionsResult; if it is
                            // granted, RegisterSim starts at once with the endpoint URL.
                            if (!checkPermission())
                            {
                                requestPermission();
                            }
                            else
                            {
                                RegisterSim registerSim=new RegisterSim();
                                registerSim.execute("https://api.example/ws-slim/api/index.php/registerEmpMobile");

                            }
                        }})
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }


    }

    private void showDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    private void hideDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }



    /**
     * Returns true only when READ_PHONE_STATE is granted to this app.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {

            return false;
        }

    }

    private void requestPermission() {

        // The explanatory toast appears only when the platform reports that a rationale should be
        // shown; the request below is made in both cases.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_PHONE_STATE)){
            Toast.makeText(context, "READ PHONE permission allows us to access Sim data.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Only PERMISSION_REQUEST_CODE is handled. An empty grant array, which arrives when the
     * request is interrupted, counts as denied, while a grant starts the same registration task
     * the dialog would have started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){

                    RegisterSim registerSim=new RegisterSim();
                    registerSim.execute("https://api.example/ws-slim/api/index.php/registerEmpMobile");

                    Toast.makeText(context, "Permission Granted.", Toast.LENGTH_LONG).show();
                }
                else {

                    Toast.makeText(context, "Permission Denied.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
