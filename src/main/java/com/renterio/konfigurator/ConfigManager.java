/*
 * Binds device variables, looked up by name in the connection's variable table, to form fields
 * attached to views of an Activity, and moves their values to and from the device. Fields live in
 * a map keyed by parameter name. A separate list keeps the order in which registerParam added
 * names. The apply methods walk that list, while updateAll and countEnabled walk the map, so a
 * field added only by loadParam is counted and loaded but never sent. Every add and update helper
 * goes through registerParam, and ProgressCallback carries progress counts and stops loops on
 * cancellation.
 */
package com.renterio.konfigurator;

import android.app.Activity;

import com.renterio.nfcreader.DeviceConnection;
import com.renterio.nfcreader.LabeledParameter;
import com.renterio.nfcreader.NamedParameter;
import com.renterio.nfcreader.Parameter;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.nfcreader.Variable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ConfigManager {
	/**
	 * One field per parameter name; a HashMap, so iterating it gives no fixed order.
	 */
	protected Map<String, FormField> params;
	/**
	 * Names in registration order; the apply loops and setAllEnabled look each one up in params
	 * and dereference the result.
	 */
	protected List<String> paramNames;
	/**
	 * Connection used by every method except buildReport and loadMonthRecords, which read through
	 * the connection passed to them.
	 */
	protected DeviceConnection store;
	protected Activity activity;
	
	public ConfigManager(DeviceConnection store, Activity activity) {
		this.store = store;
		this.activity = activity;
		params = new HashMap<String, FormField>();
		paramNames = new ArrayList<String>();
	}
	
	/**
	 * Counts fields whose isReady is true across the whole map, including fields added by
	 * loadParam.
	 */
	public int countEnabled() {
		int counter = 0;
		for (Entry<String, FormField> e : params.entrySet()) {
			boolean enabled;
			if (e.getKey().equals("Registration Report Hours")) {
				enabled = e.getValue().isReady();
			} else {
				enabled = e.getValue().isReady();
			}
			if (enabled)
				++counter;
		}
		return counter;
	}
	
	/**
	 * Adds a bare field for an optional variable that has none yet. Every path returns the number
	 * of fields held afterwards, so an unknown name, a non-optional variable or an existing field
	 * leaves the count unchanged. Only the map is updated, never paramNames.
	 */
	public int loadParam(String paramName) throws ProtocolException {
		FormField ff = params.get(paramName);
		if (ff == null) {
			int paramId = store.getVariables().indexOfName(paramName);
			if (paramId != -1) {
				final Variable v = store.getVariables().getVariable(paramId);
				if (!v.isOptional()) {
					return params.size();
				}
				ff = new FormField(paramName, paramId, v.getType());
				params.put(paramName, ff);
			}
		} else {
			return params.size();
		}
		return params.size();
	}
	
	/**
	 * Reads parameters 0 to maxCount-1 one at a time, and each must be a LabeledParameter or the
	 * cast throws. Each line holds the index, label and value separated by five spaces, and
	 * progress reports the index just read. On cancellation the lines built so far are returned.
	 */
	public String buildReport(int maxCount, DeviceConnection store, ProgressCallback pc) throws ProtocolException {
		String report = "";
		LabeledParameter p = null;
		for (int i=0; i<maxCount; ++i) {
			if (pc != null && pc.isCancelled()) {
				return report;
			}
			p = (LabeledParameter) store.readParameters(i, 1, false).get(0);
			report += i + "     " + p.getLabel() + "     " + p.getString() + "\n";
			if (pc != null) {
				pc.onProgress(i);
			}
		}
		return report;
	}
	
	public List<NamedParameter> loadMonthRecords(DeviceConnection store, ProgressCallback pc) throws ProtocolException {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int optMin = 1;
		int optMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so in March month 2 and day 1 are passed. The read then
		// covers as many records as the month has days, e.g. 31 for March or 28 for a non-leap
		// February.
		store.setStartDate(year, (byte) month, (byte) optMin, (byte) 0);
		return store.readRecords(0, optMax);
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Loads every field in map order; progress counts 1, 2, 3 and so on, one per field, and pc may
	 * be null.
	 */
	public void updateAll(ProgressCallback pc) throws ProtocolException {
		int i = 1;
		for (Entry<String, FormField> entry : params.entrySet()) {
			if (pc != null && pc.isCancelled()) {
				return;
			}
			FormField ff = entry.getValue();
			ff.loadRequest(store);
			if (pc != null) {
				pc.onProgress(i++);
			}
		}
	}
	
	/**
	 * Sends each field in paramNames order with the given min and max. Progress counts only fields
	 * whose sendRequest returned true, so with three names where the second returns false,
	 * progress reports 1 then 2. pc must be non-null, since the loop condition reads it.
	 */
	public void applyRangeFilter(ProgressCallback pc, String min, String max) throws ProtocolException {
		for (int i = 0, j = 1; i<paramNames.size() && !pc.isCancelled(); ++i) {
			String paramName = paramNames.get(i);
			FormField ff = params.get(paramName);
			boolean hasParam = ff.sendRequest(store, min, max);
			if (hasParam) {
				pc.onProgress(j++);
			}
		}
	}
	
	/**
	 * Same walk as applyRangeFilter, sending through sendUpdate instead of sendRequest.
	 */
	public void applyRangeFilterAlt(ProgressCallback pc, String min, String max) throws ProtocolException {
		for (int i = 0, j = 1; i<paramNames.size() && !pc.isCancelled(); ++i) {
			String paramName = paramNames.get(i);
			FormField ff = params.get(paramName);
			boolean hasParam = ff.sendUpdate(store, min, max);
			if (hasParam) {
				pc.onProgress(j++);
			}
		}
	}
	
	/**
	 * Like applyRangeFilter, with one pause: once the key field sends successfully while the value
	 * field is ready, the loop waits 8 seconds when it reaches the value field, before sending it.
	 * The pause only applies when valueParamName comes after keyParamName in paramNames.
	 * valueParamName must be registered, since its field is looked up without a null check.
	 */
	public void applyWithRetry(ProgressCallback pc, String min, String max, String keyParamName, String valueParamName) throws ProtocolException, InterruptedException {
		boolean retry = false;
		for (int i = 0, j = 1; i<paramNames.size() && !pc.isCancelled(); ++i) {
			String paramName = paramNames.get(i);
			if (retry && paramName != null && paramName.equals(valueParamName)) {
				Thread.sleep(8000);
			}
			FormField ff = params.get(paramName);
			boolean hasParam = true;
			try {
				hasParam = ff.sendRequest(store, min, max);
				if (hasParam) {
					pc.onProgress(j++);
					if (paramName.equals(keyParamName) && params.get(valueParamName).isReady()) {
						retry = true;
					}
				}
			} catch(Exception e) {
				// A failed send of the key field disables the value field and still counts a
				// progress step, before the exception ends the whole loop.
				if (paramName.equals(keyParamName)) {
					params.get(valueParamName).setEnabled(false);
					pc.onProgress(j++);
				}
				throw e;
			}
		}
	}
	
	/**
	 * Same sequence as applyWithRetry, sending through sendUpdate.
	 */
	public void applyWithRetryAlt(ProgressCallback pc, String min, String max, String keyParamName, String valueParamName) throws ProtocolException, InterruptedException {
		boolean retry = false;
		for (int i = 0, j = 1; i<paramNames.size() && !pc.isCancelled(); ++i) {
			String paramName = paramNames.get(i);
			if (retry && paramName != null && paramName.equals(valueParamName)) {
				Thread.sleep(8000);
			}
			FormField ff = params.get(paramName);
			boolean hasParam = true;
			try {
				hasParam = ff.sendUpdate(store, min, max);
				if (hasParam) {
					pc.onProgress(j++);
					if (paramName.equals(keyParamName) && params.get(valueParamName).isReady()) {
						retry = true;
					}
				}
			} catch(Exception e) {
				if (paramName.equals(keyParamName)) {
					params.get(valueParamName).setEnabled(false);
					pc.onProgress(j++);
				}
				throw e;
			}
		}
	}
	
	public void assignValues(ProgressCallback pc, String[] paramFilter) throws ProtocolException {
		int size = store.getVariables().size();
		List<Parameter> parameters = new ArrayList<Parameter>();
		int partSize = 0;
		// Reads the whole parameter table in chunks of up to 0xff (255), advancing by the number
		// each read returned and reporting the running total. For example, 600 variables read as
		// 255, 255 and 90 give progress 255, 510 and 600.
		for (int i=0; i < size && (pc == null || !pc.isCancelled()); i+=partSize) {
			List<Parameter> pl = store.readParameters(i, 0xff, false);
			parameters.addAll(pl);
			partSize = pl.size();
			if (pc != null) {
				pc.onProgress(i+partSize);
			}
		}
		// Assigns only when the count read equals the variable count, so a cancelled or short read
		// assigns nothing. Each field named in paramFilter then takes the parameter at its own
		// variable index.
		if (parameters.size() == size) {
			for (Entry<String, FormField> i : params.entrySet()) {
				FormField ff = i.getValue();
				final int index = store.getVariables().indexOfName(ff.name);
				boolean found = false;
				for (int j=0; j<paramFilter.length && !found; ++j) {
					if (ff.name.equals(paramFilter[j])) {
						found = true;
					}
				}
				if (found) {
					ff.request = parameters.get(index);
					i.setValue(ff);
				}
			}
		}
	}
	
	/**
	 * Registers a field that is neither edited nor editable. The other add helpers mark it
	 * editable and differ only in which condition, value source or task they attach.
	 */
	public void addParam(String paramName, int id) throws ProtocolException {
		registerParam(false, false, paramName, id, null, null, null, null, null);
	}
	
	public void addParamWithListener(String paramName, int id, ReadyCheck rc) throws ProtocolException {
		registerParam(false, true, paramName, id, rc, null, null, null, null);
	}
	
	public void addParamWithCallback(String paramName, int id, ValueSource source) throws ProtocolException {
		registerParam(false, true, paramName, id, null, source, null, null, null);
	}
	
	public void addParamWithCallbacks(String paramName, int id, ValueSource source, ResultTask task) throws ProtocolException {
		registerParam(false, true, paramName, id, null, source, task, null, null);
	}
	
	/**
	 * The field must already exist. Registering it again with isEdited set replaces it with a new
	 * FormField that keeps its condition, task and editable flag. min and max become its keys when
	 * both are non-null, and the name is not added to paramNames again.
	 */
	public void updateParam(String paramName, int id, String min, String max, ValueSource source) throws ProtocolException {
		FormField ff = params.get(paramName);
		ff.setValueSource(source);
		ff.setEnabled(true);
		registerParam(true, ff.isEditable(), paramName, id, ff.getCondition(), source, ff.getTask(), min, max);
	}
	
	public void addParamQuiet(String paramName, int id) throws ProtocolException {
		registerParam(false, true, paramName, id, null, null, null, null, null);
	}
	
	/**
	 * Same replacement as updateParam, without setting keys.
	 */
	public void updateParamCallback(String paramName, int id, ValueSource source) throws ProtocolException {
		FormField ff = params.get(paramName);
		ff.setValueSource(source);
		ff.setEnabled(true);
		registerParam(true, ff.isEditable(), paramName, id, ff.getCondition(), source, ff.getTask(), null, null);
	}
	
	public void setParamEnabled(String paramName, boolean enabled) {
		FormField ff = params.get(paramName);
		if (ff != null) {
			ff.setEnabled(enabled);
		}
	}
	
	/**
	 * Touches only fields listed in paramNames, so fields added by loadParam keep their state.
	 */
	public void setAllEnabled(boolean enabled) {
		for (int i=0; i<paramNames.size(); ++i) {
			String paramName = paramNames.get(i);
			FormField ff = params.get(paramName);
			ff.setEnabled(enabled);
		}
	}
	
	/**
	 * Throws ProtocolException when the name is missing from the variable table or the variable is
	 * not multiple. A new field bound to the view with the given id is built when none exists or
	 * isEdited is set. Otherwise the existing field is bound to that view again and enabled.
	 */
	public void registerParam(boolean isEdited, boolean isEditable, String paramName, int id, ReadyCheck condition, ValueSource vs, ResultTask task, String header, String footer) throws ProtocolException {
		int paramId = store.getVariables().indexOfName(paramName);
		if (paramId < 0) {
			throw new ProtocolException(String.format("Brak parametru %1$s w tej wersji programu", paramName));
		}
		final Variable v = store.getVariables().getVariable(paramId);
		if (!v.isMultiple()) {
			throw new ProtocolException(String.format("Parametr %1$s nie jest zmienialny.", paramName));
		}
		FormField ff = params.get(paramName);
		if (ff == null || isEdited) {
			ff = new FormField(paramId, v.getType(), activity.findViewById(id), condition);
			ff.name = paramName;
			if (header != null && footer != null) {
				ff.setKeys(header, footer);
			}
			params.put(paramName, ff);
			if (!isEdited) {
				paramNames.add(paramName);
			}
		} else {
			// A disabled field whose name is absent from the list is appended at the end, so it is
			// sent again after the other fields.
			if (!ff.isEnabled() && !paramNames.contains(paramName)) {
				paramNames.add(paramName);
			}
			ff.setView(activity.findViewById(id));
			ff.setEnabled(true);
		}
		// These run in both branches, so passing null clears a task or value source set earlier on
		// the field.
		ff.setTask(task);
		ff.setValueSource(vs);
		ff.setEditable(isEditable);
	}
	
	/**
	 * Returns the field's isReady result rather than its enabled flag, and false for an unknown
	 * name.
	 */
	public boolean isParamEnabled(String name) {
		FormField ff = params.get(name);
		if (ff != null) {
			return ff.isReady();
		}
		return false;
	}
	
	public String getParamText(String name) {
		FormField ff = params.get(name);
		if (ff != null) {
			return ff.getValueText();
		}
		return null;
	}
	
	/**
	 * The value the session read for the named parameter, or null when it holds none (a name the
	 * recorder's type does not use). Declares ProtocolException for the callers' handlers.
	 */
	public Parameter findParameter(String name) throws ProtocolException {
		return getParamRecord(name);
	}
	
	/**
	 * The parameter assignValues stored for the field, or null when no field has that name.
	 */
	public Parameter getParamRecord(String name) {
		FormField ff = params.get(name);
		if (ff != null) {
			return ff.getRequest();
		}
		return null;
	}
}
