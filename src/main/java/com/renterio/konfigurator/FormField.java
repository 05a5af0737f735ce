/*
 * Holds one form entry that can be sent to a device as a Parameter, built from a view's text or a
 * ValueSource, or replaced by running a ResultTask. isReady decides whether a send happens.
 * sendRequest and sendUpdate then build the Parameter, pick the keys and remember it in request,
 * which loadRequest can also fill from the device.
 */
package com.renterio.konfigurator;

import android.view.View;

public class FormField {

    /**
     * Only the view-taking constructors set this to true; a field made from a name alone is never
     * ready until setEnabled(true).
     */
    protected boolean enabled = false;
    protected int requestType;
    protected int requestCode;
    protected View view;

    protected boolean editable = true;
    protected com.renterio.nfcreader.Parameter request;
    protected ReadyCheck condition;
    protected ValueSource valueSource;
    protected ResultTask task;
    protected String key = null;
    protected String subKey = null;
    protected String name;


    /**
     * The third argument is stored as requestCode.
     */
    public FormField(String name, int requestType, int responseType) {
        this.name = name;
        this.requestType = requestType;
        this.requestCode = responseType;
    }

    public FormField(int requestType, int requestCode, View view, ValueSource valueSource, ResultTask task) {
        this(requestType, requestCode, view);
        this.valueSource = valueSource;
        this.task = task;
    }

    public FormField(int requestType, int requestCode, View view, ReadyCheck condition) {
        this(requestType, requestCode, view);
        this.condition = condition;
    }

    public FormField(int requestType, int requestCode, View view) {
        this.requestType = requestType;
        this.requestCode = requestCode;
        this.view = view;
        enabled = true;
    }

    public ReadyCheck getCondition() {
        return condition;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Replaces request with what the device reports for this name.
     */
    public void loadRequest(com.renterio.nfcreader.DeviceConnection connection) throws com.renterio.nfcreader.ProtocolException {
        request = connection.readParameter(name);
    }

    public void setCondition(ReadyCheck condition) {
        this.condition = condition;
    }

    public void setTask(ResultTask task) {
        this.task = task;
    }

    public void setValueSource(ValueSource valueSource) {
        this.valueSource = valueSource;
    }

    public void setKeys(String key, String subKey) {
        this.key = key;
        this.subKey = subKey;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns false and sends nothing when not ready. With a task set, the task runs instead and
     * request keeps its old value. Otherwise the value comes from valueSource through string
     * concatenation, so a null value becomes "null", or else from the view's trimmed text. The
     * field's own keys replace the caller's only when both are set.
     */
    public boolean sendRequest(com.renterio.nfcreader.DeviceConnection connection, String valueKey, String typeKey) throws com.renterio.nfcreader.ProtocolException {
        if (isReady()) {
            if (task != null) {
                task.execute();
            } else {
                final String value = (valueSource != null) ? valueSource.getValue() + "" : ViewUtils.getViewText(view);
                com.renterio.nfcreader.Parameter request = new com.renterio.nfcreader.Parameter(requestCode, value, requestType);
                if (key != null && subKey != null) {
                    connection.sendRequest(request, key, subKey);
                } else {
                    connection.sendRequest(request, valueKey, typeKey);
                }
                this.request = request;
            }
            return true;
        }
        return false;
    }

    public ValueSource getValueSource() {
        return valueSource;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Same choice of value and keys as sendRequest, but the Parameter goes through the
     * connection's sendUpdate.
     */
    public boolean sendUpdate(com.renterio.nfcreader.DeviceConnection connection, String valueKey, String typeKey) throws com.renterio.nfcreader.ProtocolException {
        if (isReady()) {
            if (task != null) {
                task.execute();
            } else {
                final String value = (valueSource != null) ? valueSource.getValue() + "" : ViewUtils.getViewText(view);
                com.renterio.nfcreader.Parameter request = new com.renterio.nfcreader.Parameter(requestCode, value, requestType);
                if (key != null && subKey != null) {
                    connection.sendUpdate(request, key, subKey);
                } else {
                    connection.sendUpdate(request, valueKey, typeKey);
                }
                this.request = request;
            }
            return true;
        }
        return false;
    }

    public ResultTask getTask() {
        return task;
    }

    /**
     * Rule order: a condition, when present, alone decides; else a view needs non-empty text; else
     * having a valueSource is enough. For example, an enabled field with an empty EditText and no
     * condition is not ready.
     */
    public boolean isReady() {
        return enabled &&
                (condition != null ? condition.isReady() :
                        (view != null ?
                                !ViewUtils.isNullOrEmpty(ViewUtils.getViewText(view)) :
                                (valueSource != null)
                        )
                );
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Null when not ready. A task's result is read without running the task here, so it reflects
     * the last execute.
     */
    public String getValueText() {
        return isReady()
                ? (task != null ?
                String.valueOf(task.getResult()) :
                (valueSource != null ? String.valueOf(valueSource.getValue()) : ViewUtils.getViewText(view))
        ) : null;
    }

    public com.renterio.nfcreader.Parameter getRequest() {
        return request;
    }

    public String getName() {
        return name;
    }

}
