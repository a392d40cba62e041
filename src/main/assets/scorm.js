// The SCORM run-time the offline player's pages give a package: the 1.2 API (window.API) and the 2004 API
// (window.API_1484_11) over the app's bridge AndroidInterface. The learner's record comes from
// getSavedScormValues(); each commit hands the changed values to updateRealmResponse().
var keys12 = {
    "cmi.core.lesson_status": "lesson_status", "cmi.core.score.raw": "score", "cmi.core.score.max": "max",
    "cmi.core.score.min": "min", "cmi.core.session_time": "session_time", "cmi.core.total_time": "total_time",
    "cmi.core.lesson_location": "lesson_location", "cmi.core.exit": "cmi_core_exit", "cmi.core.credit": "lms_item_credit",
    "cmi.core.lesson_mode": "lesson_mode", "cmi.core.student_id": "user_id", "cmi.core.student_name": "fname",
    "cmi.suspend_data": "suspend_data", "cmi.launch_data": "launch_data",
    "cmi.student_data.mastery_score": "mastery_score", "cmi.student_data.max_time_allowed": "max_time_allowed"
};
var keys13 = {
    "cmi.completion_status": "completion_status", "cmi.success_status": "success_status", "cmi.score.raw": "score",
    "cmi.score.max": "max", "cmi.score.min": "min", "cmi.session_time": "session_time", "cmi.total_time": "total_time",
    "cmi.location": "lesson_location", "cmi.exit": "cmi_core_exit", "cmi.credit": "lms_item_credit",
    "cmi.mode": "lesson_mode", "cmi.learner_id": "user_id", "cmi.learner_name": "fname",
    "cmi.suspend_data": "suspend_data", "cmi.launch_data": "launch_data",
    "cmi.scaled_passing_score": "mastery_score", "cmi.max_time_allowed": "max_time_allowed"
};
var record = null, changed = {}, lastError = "0";

function start() {
    record = JSON.parse(AndroidInterface.getSavedScormValues());
    changed = {};
    lastError = "0";
    return "true";
}
function get(keys, name) {
    lastError = keys[name] ? "0" : "401";
    var value = keys[name] && record ? record[keys[name]] : "";
    return value === undefined || value === null ? "" : String(value);
}
function set(keys, name, value) {
    if (!keys[name] || !record) {
        lastError = "401";
        return "false";
    }
    record[keys[name]] = String(value);
    changed[keys[name]] = String(value);
    lastError = "0";
    return "true";
}
function commit() {
    AndroidInterface.updateRealmResponse(JSON.stringify(changed));
    changed = {};
    return "true";
}
function errorText(code) {
    return code == "0" ? "No error" : code == "401" ? "Not implemented" : "General error";
}

window.API = {
    LMSInitialize: function () { return start(); },
    LMSFinish: function () { return commit(); },
    LMSGetValue: function (name) { return get(keys12, name); },
    LMSSetValue: function (name, value) { return set(keys12, name, value); },
    LMSCommit: function () { return commit(); },
    LMSGetLastError: function () { return lastError; },
    LMSGetErrorString: function (code) { return errorText(code); },
    LMSGetDiagnostic: function (code) { return errorText(code); }
};
window.API_1484_11 = {
    Initialize: function () { return start(); },
    Terminate: function () { return commit(); },
    GetValue: function (name) { return get(keys13, name); },
    SetValue: function (name, value) { return set(keys13, name, value); },
    Commit: function () { return commit(); },
    GetLastError: function () { return lastError; },
    GetErrorString: function (code) { return errorText(code); },
    GetDiagnostic: function (code) { return errorText(code); }
};

// Called by the player once this page has loaded: frames the package's launch page.
function showVersion() {
    document.getElementById("content").src = "file://" + encodeURI(AndroidInterface.getAndroidVersion());
}
