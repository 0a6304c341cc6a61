package com.valradex.hichat.model;

/**
 * One entry of a doctor list reply. No code reads its fields, so none are declared and the
 * parser skips them.
 */
public class DoctorStatusInfo {
}
