package com.renterio.konfiguratorRejestratory;

/**
 * A programming screen that takes the result of the alarm-limit dialog and reports a device error.
 */
public interface ProgramListener {

    void onDeviceError(int code);

    /**
     * Every value except alarmCfg arrives as text; caller and implementer are tied only by this
     * parameter order.
     */
    void sendLeakageAlarms(String leakageThr, String qMin, String qMax, String pwMin, String pwMax, String pawMin, String pawMax, int alarmCfg, String options8, String options9String, String options10, String options11, String options12, String options13, String options14, String options18, String options19, String options20, String options21, String options22, String options23);
}
