// Stand-in for uni-app's runtime: the data a component is built from.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
