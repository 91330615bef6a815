/*
 * Builds the settings screen and wires each row to its action. onCreateView reads the five saved
 * sources and the notification settings from the private preferences, and sets the switch and text
 * colours to match. It then attaches click listeners that write preferences, cancel scheduled jobs
 * through MainActivity.scheduler, open dialogs or activities, clear the cache directory or empty
 * the BOOKMARK table. The enable row and the switch both keep the "notification_enable" key in
 * step with enableLayout and disableLayout, which recolour four fields, so those fields must be
 * assigned before either is called. The static helpers measure, format and delete cache files.
 */
package com.torvelor.newspaper.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelor.newspaper.R;
import com.torvelor.newspaper.activity.ChangeSource;
import com.torvelor.newspaper.activity.MainActivity;
import com.torvelor.newspaper.data.SourceDBHelper;

import java.io.File;
import java.util.Calendar;

/**
 * Settings screen: the notification toggle and source, cache clearing, bookmark removal and links
 * out. Preferences are kept in the private file "com.torvelor.newspaper".
 */
public class SettingsFragment extends Fragment
{
    /**
     * Shared by every listener in onCreateView; the editor is created once from it, and each write
     * is committed at once.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * These four text views are fields, not locals, so that enableLayout and disableLayout can
     * reach them; notif_src_name finds the same view id as src_name_text.
     */
    TextView sn;
    TextView sn_desc;
    TextView ns;
    TextView notif_src_name;
    TextView cc_size;
    /**
     * Holds the cursor over all SOURCE rows opened in onCreateView.
     */
    Cursor c1 = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_settings, container, false);
        SourceDBHelper helper = new SourceDBHelper(getActivity());
        final SQLiteDatabase db = helper.getReadableDatabase();
        preferences = getActivity().getSharedPreferences("com.torvelor.newspaper",Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Five slots, matching keys src_0 to src_4 and src_name_0 to src_name_4; the same index in
        // both arrays names one source, so dialog choice i picks its id and its label together.
        final CharSequence src[] = new CharSequence[5];
        final CharSequence src_name[] = new CharSequence[5];
        for(int i=0;i<src.length;i++)
        {
            src_name[i] = preferences.getString("src_name_"+i,"The Times of India");
            src[i] = preferences.getString("src_"+i,"the-times-of-india");
        }
        // With no saved choice, the label shown is the first saved source name.
        String default_src = preferences.getString("notification_src_name",src_name[0].toString());
        String time = preferences.getString("notification_time","8:00 AM");
        // Parses a string of the form "h:mm AM". For the default "8:00 AM", splitting on the space
        // gives "AM". Splitting on the colon gives "8" and "00 AM", and the minute becomes "00"
        // once the part after the space is dropped. A stored value without a space or a colon
        // throws here.
        String am_pm = time.split(" ")[1];
        String[] time_split = time.split(":");
        String hour = time_split[0];
        String min_am_pm = time_split[1];
        String min = min_am_pm.split(" ")[0];
        int AM_orPM = 0;
        if("AM".equals(am_pm))
        {
            AM_orPM = Calendar.AM;
        }
        else
            AM_orPM = Calendar.PM;
        String q = "SELECT _id, id, name FROM SOURCE";
        c1 = db.rawQuery(q,null);
        boolean en = preferences.getBoolean("notification_enable",true);
        LinearLayout srcCard = v.findViewById(R.id.src_card);
        LinearLayout delete = v.findViewById(R.id.delete);
        LinearLayout rate =  v.findViewById(R.id.rate);
        LinearLayout library = v.findViewById(R.id.library);
        LinearLayout notif_enable = v.findViewById(R.id.notif_enable);
        final LinearLayout notif_src = v.findViewById(R.id.notif_src);
        final Switch toggle = v.findViewById(R.id.toggle);
        final TextView src_name_text = v.findViewById(R.id.notif_src_name);
        sn = v.findViewById(R.id.sn);
        sn_desc = v.findViewById(R.id.sn_desc);
        ns = v.findViewById(R.id.ns);
        notif_src_name = v.findViewById(R.id.notif_src_name);
        LinearLayout cache = v.findViewById(R.id.cache_clr);
        cc_size = v.findViewById(R.id.cc_size);
        // The size is measured once, when the view is created.
        long cache_size = getDirSize(getContext().getCacheDir());
        cc_size.setText(convertFileSize(cache_size));
        cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCache(getContext());
                // The label is set directly rather than measured again.
                cc_size.setText("0 KB");
            }
        });
        // The switch is set before its change listener is attached below, so this initial state is
        // not written back to preferences.
        if(en)
        {
            toggle.setChecked(true);
        }
        else
        {
            toggle.setChecked(false);
        }
        if(!toggle.isChecked())
        {
            notif_src.setEnabled(false);
            disableLayout();
        }
        else
        {
            notif_src.setEnabled(true);
            enableLayout();
        }
        // For the default time this sets HOUR_OF_DAY to 8, MINUTE to 0 and AM_PM to AM.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE,Integer.parseInt(min));
        calendar.set(Calendar.AM_PM,AM_orPM);
        src_name_text.setText(default_src);
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Open Source Library")
                        .setView(R.layout.library)
                        .setPositiveButton("Cancel",null)
                        .show();
            }
        });
        notif_enable.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                // Calling setChecked here changes the switch, which also runs the change listener
                // below, so the same value is committed twice. Only this path cancels every job
                // through MainActivity.scheduler; turning notifications back on schedules nothing
                // here.
                if(toggle.isChecked())
                {
                    toggle.setChecked(false);
                    editor.putBoolean("notification_enable",false).commit();
                    notif_src.setEnabled(false);
                    MainActivity.scheduler.cancelAll();
                    disableLayout();
                }
                else
                {
                    toggle.setChecked(true);
                    editor.putBoolean("notification_enable",true).commit();
                    notif_src.setEnabled(true);
                    enableLayout();
                }
            }
        });
        // Runs on any change of the switch, whether it is tapped directly or set from the row
        // click above.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                {
                    editor.putBoolean("notification_enable",true).commit();
                    notif_src.setEnabled(true);
                    enableLayout();
                }
                else
                {
                    editor.putBoolean("notification_enable",false).commit();
                    notif_src.setEnabled(false);
                    disableLayout();
                }
            }
        });
        notif_src.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing -1 shows no item as checked. Each tap commits the source id and its
                // label at once, so the choice is saved even if the dialog closes without CHOOSE;
                // CHOOSE has no listener and only dismisses.
                new AlertDialog.Builder(getContext())
                        .setTitle("Notification Source")
                        .setSingleChoiceItems(src_name, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                editor.putString("notification_src",src[i].toString()).commit();
                                editor.putString("notification_src_name",src_name[i].toString()).commit();
                                src_name_text.setText(src_name[i].toString());
                            }
                        })
                        .setPositiveButton("CHOOSE", null)
                        .show();
            }
        });
        srcCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), ChangeSource.class));
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null where clause deletes every row in BOOKMARK.
                db.delete("BOOKMARK",null,null);
                    Toast.makeText(getContext(),"Bookmarks Deleted.",Toast.LENGTH_SHORT).show();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torvelor.newspaper")));
            }
        });
        return v;
    }
    /**
     * Uses decimal units: each step divides by 1000 with integer division, so fractions are
     * dropped. Example: 2,345,678 bytes becomes 2345, then 2, with count 2, giving "2.0 MB". Under
     * 1000 bytes, res stays 0 and gives "0.0 KB".
     */
    public static String convertFileSize(long size)
    {
        String conv = null;

        int count = 0;
        float res = 0;
        while(true)
        {
            if(size/1000!=0)
            {
                // res takes the integer quotient, so it is always a whole number stored as a
                // float. For example, 1,500 bytes gives 1, count 1, "1.0 KB".
                res = size/1000;
                count++;
                size = size/1000;
            }
            else
                break;
        }
        switch(count)
        {
            case 0:
            case 1:
                conv = res + " KB";
                break;
            case 2:
                conv = res + " MB";
                break;
            case 3:
                conv = res + " GB";
                break;
        }
        return(conv);
    }
    /**
     * Sums file lengths recursively through subfolders; an entry that is neither a file nor a
     * directory adds nothing. Example: a folder with files of 300 and 700 bytes, plus a subfolder
     * holding 500 bytes, gives 1500.
     */
    public static long getDirSize(File dir)
    {
        long size = 0;
        for(File file:dir.listFiles())
        {
            if(file!=null&&file.isDirectory())
            {
                size+=getDirSize(file);
            }
            else if(file!=null&&file.isFile())
            {
                size+=file.length();
            }
        }
        return size;
    }
    /**
     * Prints the size before and after deletion to standard output. Any exception is caught and
     * ignored, so the caller gets no sign of failure.
     */
    public static void deleteCache(Context context)
    {
        try
        {
            File dir = context.getCacheDir();
            System.out.println(getDirSize(dir));
            deleteDir(dir);
            System.out.println(getDirSize(dir));
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Deletes depth first, because a directory must be empty before it can be removed, so children
     * go before their parent. The first child that fails stops the walk and returns false, leaving
     * the rest in place. The directory passed in is deleted last. A null or non-existent path
     * returns false.
     */
    public static boolean deleteDir(File dir)
    {
        if(dir!=null&&dir.isDirectory())
        {
            String[] children = dir.list();
            for(int i=0;i<children.length;i++)
            {
                boolean success = deleteDir(new File(dir,children[i]));
                if(!success)
                {
                    return false;
                }
            }
            return dir.delete();
        }
        else if(dir!=null&&dir.isFile())
        {
            return dir.delete();
        }
        else
            return false;
    }
    /**
     * Sets the four notification texts to #bebebe while notifications are off; enableLayout
     * restores them.
     */
    public void disableLayout()
    {
        sn.setTextColor(Color.parseColor("#bebebe"));
        sn_desc.setTextColor(Color.parseColor("#bebebe"));
        ns.setTextColor(Color.parseColor("#bebebe"));
        notif_src_name.setTextColor(Color.parseColor("#bebebe"));
    }
    /**
     * Color.parseColor reads the eight-digit form as alpha, then red, green and blue, so this text
     * is black drawn partly transparent.
     */
    public void enableLayout()
    {
        sn.setTextColor(Color.parseColor("#8a000000"));
        sn_desc.setTextColor(Color.parseColor("#8a000000"));
        ns.setTextColor(Color.parseColor("#8a000000"));
        notif_src_name.setTextColor(Color.parseColor("#8a000000"));
    }
}
