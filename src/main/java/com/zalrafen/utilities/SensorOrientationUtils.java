/*
 * Writes a prediction time and magnetic model parameters as text to sysfs files under one
 * directory through EvsSystemProp, and turns orientation quaternions into {yaw, pitch, roll} in
 * radians. Two static values are shared. One is the declination, set from the first non-null
 * location passed to setReferenceLocation and added to every yaw. The other is a cached los_mode
 * flag, read on the first conversion, that picks between the two conversions. Conversions run
 * before a location is set use zero declination.
 */
package com.zalrafen.utilities;

import android.hardware.GeomagneticField;
import android.location.Location;

public class SensorOrientationUtils {
    private static final String Sensors_Dir = "/sys/bus/i2c/devices/3-0028/";
    private static float WMM_declination = 0;
    private static boolean isReferenceSet = false;
    public static void EVS_setPredictorTime(float predictionTime){
        EvsSystemProp.setSysFs(Sensors_Dir+"los_prediction_time" , Float.toString(predictionTime));
    }


    /**
     * The three values are written as one line separated by a comma and a space, in the order
     * inclination, declination, field strength.
     */
    public static void EVS_setWMM(float inclinationAngle,float declinationAngle, float MagneticNorm){
        EvsSystemProp.setSysFs(Sensors_Dir+"los_WMM_params" , Float.toString(inclinationAngle)+", "+Float.toString(declinationAngle)+", "+Float.toString(MagneticNorm));
    }
    public static void setReferenceLocation(Location loc){
        // Only the first non-null location is used; once the flag is set, later calls do nothing,
        // even with a different location.
        if((!isReferenceSet) && (loc != null)){
            isReferenceSet = true;
            GeomagneticField _geoField = new GeomagneticField((float) loc.getLatitude(),
                    (float) loc.getLongitude(),
                    (float) loc.getAltitude(),
                    System.currentTimeMillis() );
            SensorOrientationUtils.EVS_setWMM(_geoField.getInclination(), _geoField.getDeclination(), _geoField.getFieldStrength());
            // Stores the declination in radians for the yaw offset; for example 10 degrees becomes
            // 10 * π / 180 ≈ 0.1745.
            WMM_declination = (_geoField.getDeclination()* (float) Math.PI)/180;
        }
    }
    /**
     * -1 means not read yet, 1 means los_mode is 1, and 0 means any other value or a failed read
     * or parse, so the file is read at most once per process.
     */
    private static int isUseingEVSLOS = -1;
    public static float[] QuaternionToAngles(float[] val){
        if(isUseingEVSLOS<0) {
            try {
                String los_mode = EvsSystemProp.getSysFs(Sensors_Dir + "los_mode");
                isUseingEVSLOS = (Integer.parseInt(los_mode) == 1) ? 1 : 0;
            }catch (Exception e){
                e.printStackTrace();
                isUseingEVSLOS = 0;
            }
        }
        if(isUseingEVSLOS == 1){
            return QuaternionEVStoAngles(val);
        }
        else {
            return QuaternionPNItoAngles(val);
        }
    }

    private static float[] QuaternionPNItoAngles(float[] val){
        float  Qx=val[0];
        float  Qy=val[1];
        float  Qz=val[2];
        float  Qw=val[3];
        float pitch = (float)Math.atan2(
                -2*(Qx*Qw+Qy*Qz),
                (Qw*Qw)-(Qx*Qx)-(Qy*Qy)+(Qz*Qz)
        );
        float roll = (float)Math.asin(2*(Qx*Qz-Qy*Qw));
        float yaw = (float)Math.atan2(
                -2*(Qz*Qw+Qx*Qy),
                (Qw*Qw)-(Qz*Qz)-(Qy*Qy)+(Qx*Qx)
        );

        return new float[]{yaw + WMM_declination, -pitch, -roll};
    }

    private static float[] quat_prod(float[] a, float[] b){
        float[][] A =  { {a[0] , -a[1] , -a[2] , -a[3] },
                { a[1] ,  a[0] , -a[3] ,  a[2] },
                { a[2] ,  a[3] ,  a[0] , -a[1] },
                { a[3] , -a[2] ,  a[1] ,  a[0] }};
        float[] q = new float[4];
        for(int i=0; i<4; i++)
        {
            q[i] = 0;
            for(int j=0; j<4; j++)
                q[i] += A[i][j]*b[j];
        }
        return(q);
    }

    private static float[] QuaternionEVStoAngles(float[] a){
        // Moves the scalar part a[3] to the front because quat_prod expects {w, x, y, z} order.
        float[] a1 = {a[3],a[0],a[1],a[2]};
        float[] q1 = {-0.5f,-0.5f,-0.5f,0.5f};
        float[] q2 = {0,0.7071f,0.7071f,0};  // rotate 180 deg around {1,1,0}
        float[] q4 = quat_prod(a1,q1);
        float[] q = quat_prod(q2,q4);

        // atan2 gives yaw in (-π, π], and it is shifted into [0, 2π) before the declination is
        // added; for example -π/2 becomes 3π/2.
        float yaw   = (float) Math.atan2(2f*(q[3]*q[0]+q[1]*q[2]) ,1-2f*(q[2]*q[2]+q[3]*q[3]) );
        if(yaw < 0){
            yaw+=(Math.PI*2);

        }
        float pitch = (float) Math.asin( 2f*(q[2]*q[0]-q[1]*q[3]) );
        float roll  = (float) Math.atan2(2*(q[1]*q[0]+q[2]*q[3]),1-2*(q[1]*q[1]+q[2]*q[2]));

        return new float[]{yaw + WMM_declination, pitch, roll};
    }
}
