package com.lahm.library;

/**
 * Stand-in for the emulator check library's callback (not served here).
 */
public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
