// Stand-in for uni-app's runtime: the parent container of a component.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
