// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.lib.PropertyBag):
// named connection properties.
package com.crystaldecisions.sdk.occa.report.lib;

import java.util.LinkedHashMap;

public class PropertyBag extends LinkedHashMap<String, Object> {
}
