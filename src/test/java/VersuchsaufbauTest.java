import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;

//Die Tests brauchen ein Display (Xvfb), socat und Root-Rechte für die Ports unter /dev
class VersuchsaufbauTest
{
  static final int ROT = 0xFFFF0000, BLAU = 0xFF0000FF, GRUEN = 0xFF00FF00, WEISS = 0xFFFFFFFF;
  static int portNummer = 200;

  //Der Sketch, wie ihn das Programm startet; exit() beendet aber nicht die Test-JVM,
  //und die Newton-Anzeigen werden mit ihrer Farbe mitgeschrieben
  static class Sketch extends Versuchsaufbau_Actio_Reactio
  {
    final CountDownLatch beendet = new CountDownLatch(1);
    final List<String> anzeigen = new CopyOnWriteArrayList<>();

    @Override
    public void exitActual()
    {
      beendet.countDown();
    }

    @Override
    public void text(String str, float x, float y)
    {
      anzeigen.add(Integer.toHexString(g.fillColor) + " " + str);
      super.text(str, x, y);
    }
  }

  //stubs/arduino an einem neuen virtuellen Port
  static class Arduino
  {
    final String port = "/dev/ttyACM" + portNummer++;
    final Process prozess;
    final PrintWriter eingabe;

    Arduino() throws Exception
    {
      prozess = new ProcessBuilder("stubs/arduino", port).inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE).start();
      eingabe = new PrintWriter(prozess.getOutputStream(), true);
      warte(() -> new File(port).exists());
    }

    void sende(String zeile, int anzahl)
    {
      for (int i = 0; i < anzahl; i++) eingabe.println(zeile);
    }
  }

  Arduino erster, zweiter;
  Sketch sketch = new Sketch();

  @BeforeEach
  void ports() throws Exception
  {
    erster = new Arduino();
    zweiter = new Arduino();
  }

  @AfterEach
  void aufraeumen() throws Exception
  {
    for (Arduino a : new Arduino[] {erster, zweiter})
    {
      a.prozess.destroy();
      a.prozess.waitFor();
    }
    if (sketch.getSurface() != null) sketch.exit();
  }

  static void warte(Callable<Boolean> bedingung) throws Exception
  {
    for (int i = 0; i < 1200 && !bedingung.call(); i++) Thread.sleep(50);
    assertTrue(bedingung.call());
  }

  //der gerade offene Dialog des Sketches
  static JOptionPane dialog() throws Exception
  {
    JOptionPane[] gefunden = new JOptionPane[1];
    warte(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing())
          gefunden[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
      return gefunden[0] != null;
    });
    return gefunden[0];
  }

  //wie OK (mit Eingabe) oder Abbrechen (ohne) im Dialog
  static void antworte(JOptionPane dialog, String eingabe) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      if (eingabe != null) dialog.setInputValue(eingabe);
      dialog.setValue(eingabe == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
    });
  }

  //Buchstabe, unter dem der Dialog den Port anbietet
  static String buchstabe(JOptionPane dialog, String port)
  {
    Matcher m = Pattern.compile("([a-z]) = " + port + "(,|$)").matcher(dialog.getMessage().toString());
    assertTrue(m.find(), dialog.getMessage().toString());
    return m.group(1);
  }

  //ob diese JVM das Pseudo-Terminal hinter dem Port offen hat
  static boolean offen(String port) throws IOException
  {
    File pty = new File(port).getCanonicalFile();
    for (File fd : new File("/proc/self/fd").listFiles())
      if (fd.getCanonicalFile().equals(pty)) return true;
    return false;
  }

  //Sketch so starten, wie main ihn an Processing übergibt
  void starte() throws Exception
  {
    PApplet.runSketch(new String[] {"Versuchsaufbau_Actio_Reactio"}, sketch);
  }

  //Sketch starten, den zweiten Port wählen und die ersten 6 Sekunden abwarten, in denen die Skala ständig neu gezeichnet wird
  void starteMitZweitemPort() throws Exception
  {
    starte();
    JOptionPane frage = dialog();
    antworte(frage, buchstabe(frage, zweiter.port));
    warte(() -> sketch.millis() > 6500);
  }

  //Farbe des Pixels, auf 4 Bit je Kanal genau (die Linien sind geglättet)
  boolean pixel(int x, int y, int farbe)
  {
    return (sketch.get(x, y) & 0xF0F0F0) == (farbe & 0xF0F0F0);
  }

  //Mausklick auf den Schalter bei (x, y), gedrückt über einige Frames
  void klicke(int x, int y) throws Exception
  {
    Component canvas = (Component) sketch.getSurface().getNative();
    for (int art : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
    {
      canvas.dispatchEvent(new MouseEvent(canvas, art, System.currentTimeMillis(), art == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
      Thread.sleep(300);
    }
  }

  @Test
  void startZeigtPortsUndBuchstabeOeffnetDenPort() throws Exception
  {
    List<Frame> vorher = List.of(Frame.getFrames());
    ByteArrayOutputStream konsole = new ByteArrayOutputStream();
    PrintStream alt = System.out;
    System.setOut(new PrintStream(konsole, true));
    try
    {
      Versuchsaufbau_Actio_Reactio.main(new String[] {"zusatz"});
      JOptionPane frage = dialog();
      assertTrue(konsole.toString().contains("\"" + erster.port + "\""), konsole.toString());
      assertTrue(konsole.toString().contains("\"" + zweiter.port + "\""), konsole.toString());
      antworte(frage, buchstabe(frage, zweiter.port));
      warte(() -> offen(zweiter.port));
      assertFalse(offen(erster.port));
      //das neue Fenster hat die Zeichenfläche 1200 x 900
      warte(() -> Stream.of(Frame.getFrames()).anyMatch(f -> !vorher.contains(f) && f.isShowing()
          && ((JFrame) f).getContentPane().getComponent(0).getSize().equals(new Dimension(1200, 900))));
    }
    finally
    {
      System.setOut(alt);
    }
  }

  @Test
  void abbrechenOderFalscherBuchstabeBeendetOhnePort() throws Exception
  {
    starte();
    antworte(dialog(), "z");
    JOptionPane meldung = dialog();
    assertEquals("COM-port ist nicht verfügbar", meldung.getMessage());
    antworte(meldung, null);
    assertTrue(sketch.beendet.await(10, TimeUnit.SECONDS));
    assertNull(sketch.myPort);

    sketch = new Sketch();
    starte();
    antworte(dialog(), null);
    assertTrue(sketch.beendet.await(10, TimeUnit.SECONDS));
    assertNull(sketch.myPort);
    assertFalse(offen(erster.port) || offen(zweiter.port));
  }

  @Test
  void kraefteWerdenAngezeigtUndGezeichnet() throws Exception
  {
    starteMitZweitemPort();
    //1-N-Skala: Rohwert 169 liegt 340 Pixel über der Grundlinie 478, -84 liegt 166 darunter
    zweiter.sende("169 -84", 40);
    warte(() -> pixel(90, 139, ROT) && pixel(90, 645, BLAU));
    assertTrue(sketch.anzeigen.contains("ffff0000 1.00"));
    assertTrue(sketch.anzeigen.contains("ff0000ff -0.50"));
    //bei x = 1000 wird die Skala neu gezeichnet und die Kurve beginnt wieder bei 70
    zweiter.sende("0 0", 940);
    warte(() -> pixel(90, 139, WEISS) && !pixel(72, 477, WEISS));
  }

  @Test
  void skalaSchalterAendernMassstabUndBeginnenNeu() throws Exception
  {
    starteMitZweitemPort();
    zweiter.sende("169 -84", 40);
    warte(() -> pixel(90, 139, ROT));
    //10 N: ein Fünftel, die Kurve beginnt wieder bei x = 70
    klicke(1165, 335);
    warte(() -> pixel(1165, 335, GRUEN) && pixel(90, 139, WEISS));
    zweiter.sende("169 -84", 20);
    warte(() -> pixel(80, 445, ROT) && pixel(80, 495, BLAU));
    //5 N: geteilt durch 2,5
    klicke(1165, 300);
    warte(() -> pixel(1165, 300, GRUEN) && !pixel(1165, 335, GRUEN));
    zweiter.sende("169 -84", 20);
    warte(() -> pixel(80, 411, ROT) && pixel(80, 512, BLAU));
  }

  @Test
  void invertierenDrehtNurSensor1Um() throws Exception
  {
    starteMitZweitemPort();
    klicke(1165, 180);
    warte(() -> pixel(1165, 180, GRUEN));
    zweiter.sende("169 -84", 40);
    warte(() -> pixel(90, 815, ROT) && pixel(90, 645, BLAU));
    assertTrue(sketch.anzeigen.contains("ffff0000 -1.00"));
    assertTrue(sketch.anzeigen.contains("ff0000ff -0.50"));
  }
}
