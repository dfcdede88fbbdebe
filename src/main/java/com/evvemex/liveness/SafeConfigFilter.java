/*
 * Prunes a SafeConfigBean in place and returns the same object. It keeps only the entries that
 * device-side checks confirm and replaces their details with what those checks found. Files,
 * installed apps, properties and exec entries are checked in that order, mostly by reflection into
 * NativeBridgeLoader's bridge class; when that class is missing or a call fails, the result counts
 * as empty and the dependent entries are dropped or emptied. The static frameStackProperty
 * remembers the FRAME_STACK property seen during the pass.
 */
package com.evvemex.liveness;

import android.content.Context;

import com.evvemex.lv5.sdk.safe.SafeConfigBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SafeConfigFilter {
    /**
     * Read by LivenessRequestBuilder when it assembles payloads; nothing in this class assigns it.
     */
    public static SafeConfigBean safeConfig = null;
    /**
     * Because the property loop runs backwards, this ends up holding the FRAME_STACK entry nearest
     * the start of the list, even if that entry is later removed. If no such property is seen, it
     * keeps its previous value.
     */
    public static SafeConfigBean.PropertyBean frameStackProperty = null;

    /**
     * Expects a non-null config. Its lists are changed directly, so any other holder of config
     * sees the pruned result.
     */
    public static SafeConfigBean filterSafeConfig(Context ctx, SafeConfigBean config) {
        List<SafeConfigBean.FilesBean> fileTypeList = config.getFiles();
        if (fileTypeList != null && fileTypeList.size() > 0) {
            // Iterates from the end so that removals do not shift the entries still to be visited.
            for (int i = fileTypeList.size() - 1; i >= 0; i--) {
                boolean removeFlag = true;
                SafeConfigBean.FilesBean filesBean = fileTypeList.get(i);
                // A type 1 entry is kept only if the bridge reports that its path exists; without
                // the bridge, or after a reflective failure, it is removed.
                if (fileTypeList.get(i).getType().equals("1")) {
                    NativeBridgeLoader loader = NativeBridgeLoader.getInstance();
                    String path = filesBean.getPath();
                    Class bridgeClass = loader.bridgeClass;
                    boolean fileExists;
                    if (bridgeClass != null) {
                        try {
                            fileExists = (Boolean) bridgeClass.getMethod("checkFileExist", String.class).invoke(null, path);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            fileExists = false;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            fileExists = false;
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            fileExists = false;
                        }
                    } else {
                        fileExists = false;
                    }
                    removeFlag = !fileExists;
                } else if (fileTypeList.get(i).getType().equals("2")) {
                    NativeBridgeLoader loader = NativeBridgeLoader.getInstance();
                    String path = filesBean.getPath();
                    List<String> content = filesBean.getContent();
                    List filePathList = new ArrayList<>();
                    Class bridgeClass = loader.bridgeClass;
                    if (bridgeClass != null) {
                        try {
                            filePathList = (List) bridgeClass.getDeclaredMethod("checkFilesByPath", String.class, List.class).invoke(null, path, content);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    if (filePathList != null && filePathList.size() != 0) {
                        filesBean.getContent().clear();
                        filesBean.getContent().addAll(filePathList);
                        removeFlag = false;
                    }
                } else {
                    removeFlag = false;
                }
                if (removeFlag) {
                    fileTypeList.remove(filesBean);
                }
            }
        }
        List temp_applist = config.getAppList();
        if (temp_applist != null && temp_applist.size() > 0) {
            NativeBridgeLoader loader = NativeBridgeLoader.getInstance();
            List result = new ArrayList<>();
            Class bridgeClass = loader.bridgeClass;
            if (bridgeClass != null) {
                try {
                    result = (List) bridgeClass.getMethod("checkAppList", Context.class, List.class).invoke(null, ctx, temp_applist);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            // The app list is always cleared and then refilled only with the bridge's result, so
            // without the bridge it ends up empty but still present.
            temp_applist.clear();
            if (result != null && result.size() > 0) {
                temp_applist.addAll(result);
            }
        }
        List<SafeConfigBean.PropertyBean> temp_property_All = config.getProperty();
        if (temp_property_All != null && temp_property_All.size() > 0) {
            // Runs backwards for the same reason as the file loop, so removals skip nothing.
            for (int i = temp_property_All.size() - 1; i >= 0; i--) {
                boolean whiteList = false;
                SafeConfigBean.PropertyBean propertyBean = temp_property_All.get(i);
                String name = propertyBean.getName();
                List<String> detail = propertyBean.getDetail();
                if (name.equals("FRAME_STACK")) {
                    frameStackProperty = propertyBean;
                }
                int index = 0;
                while (true) {
                    // Linear search of PropertyWhitelist.names for an exact match of the name.
                    if (index >= PropertyWhitelist.names.length) {
                        break;
                    } else if (name.equals(PropertyWhitelist.names[index])) {
                        whiteList = true;
                        break;
                    } else {
                        index++;
                    }
                }
                if (whiteList) {
                    NativeBridgeLoader loader = NativeBridgeLoader.getInstance();
                    // Maps the name to a lower-case dotted key; for example, FOO_BAR becomes
                    // foo.bar.
                    String key = name.toLowerCase().replace("_", ".");
                    Class bridgeClass = loader.bridgeClass;
                    String property = "";
                    if (bridgeClass != null) {
                        try {
                            property = (String) bridgeClass.getMethod("getProperty", String.class).invoke(null, key);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    boolean matchflag = false;
                    // A whitelisted property survives only if its value contains one of the detail
                    // strings, and the detail list is then replaced by the single full value. A
                    // null value or no match removes the property.
                    if (property != null) {
                        Iterator<String> it = detail.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            if (property.contains(it.next())) {
                                detail.clear();
                                detail.add(property);
                                matchflag = true;
                                break;
                            }
                        }
                    }
                    if (!matchflag) {
                        temp_property_All.remove(propertyBean);
                    }
                } else {
                    // Names outside the whitelist are checked by the loader directly. A null or
                    // empty answer removes the property; otherwise its details become that answer.
                    List<String> cfgMonitorProcess = NativeBridgeLoader.getInstance().checkProperty(ctx, name, detail);
                    if (cfgMonitorProcess == null || cfgMonitorProcess.size() <= 0) {
                        temp_property_All.remove(propertyBean);
                    } else {
                        detail.clear();
                        detail.addAll(cfgMonitorProcess);
                    }
                }
            }
        }
        List<SafeConfigBean.ExecBean> temp_exec = config.getExec();
        if (temp_exec != null && temp_exec.size() > 0) {
            // Uses the iterator's remove so entries can be dropped while walking forwards.
            Iterator<SafeConfigBean.ExecBean> it = temp_exec.iterator();
            while (it.hasNext()) {
                SafeConfigBean.ExecBean execBean = it.next();
                String pkg_value = execBean.getName();
                List detail = execBean.getDetail();
                NativeBridgeLoader loader = NativeBridgeLoader.getInstance();
                List cfgExec = new ArrayList<>();
                Class bridgeClass = loader.bridgeClass;
                if (bridgeClass != null) {
                    try {
                        // Runs the bridge's exec_cus with the entry's name. Entries with no
                        // output, no bridge or a reflective failure are removed, and the rest take
                        // the output as their detail.
                        cfgExec = (List) bridgeClass.getMethod("exec_cus", Context.class, String.class).invoke(null, ctx, pkg_value);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                if (cfgExec == null || cfgExec.size() <= 0) {
                    it.remove();
                } else {
                    detail.clear();
                    detail.addAll(cfgExec);
                }
            }
        }
        return config;
    }
}
