/*
 * Hands boot handling to the framework's DeviceBootReceiver and names AlarmReceiver as the alarm
 * receiver class it uses.
 */
package au.com.prinovan.smoothfm.receiver;

import android.content.Context;
import android.content.Intent;

import com.renvolia.framework.utils.DeviceBootReceiver;

public class SRDeviceBootReceiver extends DeviceBootReceiver {	
		
	@Override
	public void onReceive(Context context, Intent intent) {	
		super.onReceive(context, intent);
    }

	@Override
    public Class getAlarmReceiverClass(){
        return AlarmReceiver.class;
    }
}
