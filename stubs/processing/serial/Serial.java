// Ersatz für Processings Serial-Bibliothek (processing.serial.Serial), die kein Repository anbietet.
// Nur die Teile, die der Sketch aufruft; die eigentliche Arbeit macht jssc.
package processing.serial;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;
import processing.core.PApplet;

public class Serial
{
  SerialPort port;

  //Namen der verfügbaren seriellen Ports
  public static String[] list()
  {
    return SerialPortList.getPortNames();
  }

  //Port mit 8 Datenbits, 1 Stoppbit, ohne Parität öffnen
  public Serial(PApplet parent, String portName, int baudRate)
  {
    port = new SerialPort(portName);
    try
    {
      port.openPort();
      // Auf einem Pseudo-Terminal meldet setParams false, obwohl die Baudrate schon gesetzt ist
      // (nur das Setzen von RTS/DTR schlägt fehl), daher wird das Ergebnis nicht geprüft.
      port.setParams(baudRate, 8, 1, 0);
    }
    catch (SerialPortException e)
    {
      throw new RuntimeException(e);
    }
  }

  //Der Sketch hat kein serialEvent(), daher gibt es hier nichts zu puffern
  public void bufferUntil(int inByte)
  {
  }

  //Anzahl der empfangenen, noch nicht gelesenen Bytes; von einem verlorenen Port kommen einfach keine mehr
  public int available()
  {
    try
    {
      return port.getInputBufferBytesCount();
    }
    catch (SerialPortException e)
    {
      return 0;
    }
  }

  //nächstes Byte (0..255), oder -1 wenn keines da ist
  public int read()
  {
    if (available() == 0) return -1;
    try
    {
      return port.readBytes(1)[0] & 0xFF;
    }
    catch (SerialPortException e)
    {
      throw new RuntimeException(e);
    }
  }
}
