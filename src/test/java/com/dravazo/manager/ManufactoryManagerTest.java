/*
 * Checks that turning factory mode and the factory tool on sets three system properties, and that
 * turning both off resets them.
 */
package com.dravazo.manager;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManufactoryManagerTest {
    @Test
    public void theSwitchSetsThePropertiesItNames() {
        ManufactoryManager manager = ManufactoryManager.getManufactoryManager();
        // Both switches are flipped before any check, so the test cannot tell which call sets
        // which property.
        manager.openManufactoryMode();
        manager.startManufactoryTool();
        assertEquals("on", SystemProperties.get("ubootenv.var.powermode"));
        assertEquals("1", SystemProperties.get("ubootenv.var.manumode"));
        assertEquals("1", SystemProperties.get("sys.factorytest"));
        manager.closeManufactoryMode();
        manager.stopManufactoryTool();
        assertEquals("standby", SystemProperties.get("ubootenv.var.powermode"));
        assertEquals("0", SystemProperties.get("ubootenv.var.manumode"));
        assertEquals("0", SystemProperties.get("sys.factorytest"));
    }
}
