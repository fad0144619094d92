/*
 * Applies the brightness last stored in its ControlHandler, reading those fields when it runs,
 * then updates the overlay.
 */
package fi.pridavia.appconfig.service;

class BrightnessApplier implements Runnable
{
    final ControlHandler handler;

    BrightnessApplier(ControlHandler controlHandler)
    {
        handler = controlHandler;
    }

    @Override
    public void run()
    {
        SystemSettingsController.setBrightness(handler.brightnessOverride, handler.brightness);
        SystemSettingsController.updateOverlay();
    }
}
