/*
 * Declares an empty entity class with no fields or methods.
 */
package com.th.entity;

public class ReportingInformation {
}
