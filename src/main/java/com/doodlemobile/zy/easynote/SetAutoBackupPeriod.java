/*
 * A two-button dialog that returns the chosen auto-backup period to its caller under
 * "auto_backup_period" with RESULT_OK, then closes.
 */
package com.doodlemobile.zy.easynote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SetAutoBackupPeriod extends MyDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_auto_backup_period_dialog);
       
        initViews();
    }
    
    private void initViews() {
        findViewById(R.id.set_auto_backup_period_daily).setOnClickListener(mClickListener);
        findViewById(R.id.set_auto_backup_period_weekly).setOnClickListener(mClickListener);
        
    }
    
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Weekly is the fallback for any view id other than the two buttons registered in
            // initViews.
            String period = Const.AUTO_BACKUP_PERIOD_WEEKLY;
            switch (v.getId()) {
            case R.id.set_auto_backup_period_daily:
                period = Const.AUTO_BACKUP_PERIOD_DAILY;
                break;
            case R.id.set_auto_backup_period_weekly:
                period = Const.AUTO_BACKUP_PERIOD_WEEKLY;
                break;

            default:
                break;
            }
                          
            Intent result = new Intent();
            result.putExtra("auto_backup_period", period);
            setResult(RESULT_OK, result);
                      
            finish();
        }
    };

}
