/*
 * When run, waits for a device session through waitForSession(), sends the stored transaction data
 * as command 4, then resets the shared amount, cashback, type and currency fields so that data
 * goes out only once.
 */
package com.bbpos.bridge2;

final class CardResetTask implements Runnable
{
    private DeviceController controller;
    
    CardResetTask(DeviceController controller)
    {
        this.controller = controller;
    }
    
    @Override
    public final void run()
    {
        if (this.controller.waitForSession())
        {
            byte[] transactionData = DeviceController.buildTransactionData();
            DeviceCommand command = new DeviceCommand((byte)4, transactionData);
            DeviceController.sendCommand(command);
            DeviceController.amount = "0";
            DeviceController.cashbackAmount = "0";
            DeviceController.transactionType = null;
            DeviceController.currencyCode = "";
            DeviceController.setDataEmpty(false);
        }
    }
}
