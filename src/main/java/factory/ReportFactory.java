/*
 * Builds a Report from a string, a ReportType and a raw EnumMap.
 */
package factory;

import java.util.EnumMap;

import report.Report;

public interface ReportFactory {
   Report createWithParams(String paramString, ReportType paramtype, EnumMap paramMap);
}
