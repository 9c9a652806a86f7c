import javax.swing.JOptionPane;

import processing.core.PApplet;
import processing.core.PImage;
import processing.serial.Serial;

public class Versuchsaufbau_Actio_Reactio extends PApplet {

Serial myPort;

final boolean debug = true; 

int Sensor_1_HByte; //High-Byte
int Sensor_1_LByte; //Low-Byte
int Sensor_2_HByte; //High-Byte
int Sensor_2_LByte; //Low-Byte
 
int x = 70;
int Muell;
int test = 1;

short Sensor_1;   //Sensor 1
short Sensor_1_2;   //Sensor 1
short Sensor_2; //Sensor 2
short Sensor_2_2; //Sensor 2

short y_last_1 = 0;
short y_last_2 = 0;

float Varfloat;

boolean invertieren_on = false;
boolean ein_Newton_on = true;
boolean fuenf_Newton_on = false;
boolean zehn_Newton_on = false;
boolean mouseflag = true;
boolean Skala_wechseln = true;
boolean abwechselnd_rot_blau_zeichnen = true;

//############################
public void setup()
{
  String COMlist = "";

  background(255.0F,255.0F,255.0F);
  
  //Liste der verfügbaren COm-Ports auf der Konsole anzeigen
  try 
  {
    printArray(Serial.list());
    int i = Serial.list().length; //Länge der Liste = Anzahl der Elemente
    if(i != 0)
    {
      if(i >= 2)
     { //wenn mehr als ein Port verfügbar ist
        int j = 0;
       while(j < i)
       {
         COMlist += PApplet.parseChar(j+97) + " = " + Serial.list()[j]; //Buchstabe = Portname
         if(++j < i) 
         {
           COMlist += ",  "; //Komma and Leerzeichen nach jedem Portname hinzufügen
         }
     }
     String COMx;
//Dialogfenster wird erzeugt     
COMx = JOptionPane.showInputDialog("An welchem COM-Port ist der Arduino angeschlossen?\n" + COMlist); 
       if (COMx == null || COMx.isEmpty()) //wenn Abbruch, X gedrückt oder nichts eingegeben, dann verlassen
       {
         exit();
         // The return keeps the port from being opened after cancelling.
         return;
       }

       // Letter a selects list index 0 after the -1 below. A letter outside the list throws, which
       // the catch reports before exiting.
       i = COMx.toLowerCase().charAt(0) - 97 + 1; //list Element auswählen
     }
     // With a single port, i is still 1, so that port is used without asking.
     String portName = Serial.list()[i-1];
     println(portName);
     myPort = new Serial(this, portName, 9600);
     myPort.bufferUntil('\n'); 
    } 
    else
    {
      JOptionPane.showMessageDialog(null, "Arduino ist nicht angeschlossen!");
      exit();
    }
  } 
  catch (Exception e)
  //Fehler anzeigen und beenden
  {
     JOptionPane.showMessageDialog(null, "COM-port ist nicht verfügbar");
     println("Error:", e);
     exit();
  }
}


//#################################### DRAW - Loop ####################################################
public void draw() 
{
  //Linien aus Pixeln zeichnen
  
  if(millis() < 6000) //in den ersten 6 Sekunden nach Programmstart die Skala immer neu darstellen
    Skala_wechseln = true;
  
  // x only returns to 70 when the scale image is redrawn, so this also restarts the curve.
  if(x >= 1000) //Bildschirm ist voll, weiß machen und Skallierung wieder neu darstellen
    Skala_wechseln = true;  
  
  //Sensoren 1 und 2 ausgeben, ein Datenpaket beginnt mit dem Startbyte 221
  
  if(myPort.available() > 8)
    if(myPort.read() == 221)
    {
      Sensor_1_HByte = myPort.read(); //High-Byte
      Sensor_1_LByte = myPort.read(); //Low-Byte
      // Bytes combine into a signed 16-bit value, for example high 0xFF and low 0xFE give -2.
      Sensor_1 = (short)((Sensor_1_HByte << 8) | Sensor_1_LByte);   //Sensor 1

      // All eight reads must stay in this order, even for values not plotted, so that the next
      // packet starts on its start byte.
      Sensor_1_HByte = myPort.read(); //High-Byte
      Sensor_1_LByte = myPort.read(); //Low-Byte
      Sensor_1_2 = (short)((Sensor_1_HByte << 8) | Sensor_1_LByte);   //Sensor 1

      Sensor_2_HByte = myPort.read(); //High-Byte
      Sensor_2_LByte = myPort.read(); //Low-Byte
      Sensor_2 = (short)((Sensor_2_HByte << 8) | Sensor_2_LByte); //Sensor 2

      Sensor_2_HByte = myPort.read(); //High-Byte
      Sensor_2_LByte = myPort.read(); //Low-Byte
      Sensor_2_2 = (short)((Sensor_2_HByte << 8) | Sensor_2_LByte); //Sensor 2

      // Swapping the drawing order each packet keeps one colour from always covering the other.
      if(abwechselnd_rot_blau_zeichnen)
      {
        Sensor_1(); //Werte dieses Sensors plotten
        Sensor_2(); //Werte dieses Sensors plotten
        abwechselnd_rot_blau_zeichnen = false;
      }
      else 
      {
        Sensor_2(); //Werte dieses Sensors plotten 
        Sensor_1(); //Werte dieses Sensors plotten
        abwechselnd_rot_blau_zeichnen = true;
      }
      
    x++;  //nächste X-Position
    }
    //Skala-Bild darstellen
  if(Skala_wechseln)
    {
    // If several scale flags were set, 1 N wins over 5 N. Anything else falls to 10 N.
    if(ein_Newton_on)
      {
      PImage img = loadImage("0-1N.png");
      image(img, 0, 0);
      x = 70; //Startpunkt der Kurve in Pixeln
      }
      else if(fuenf_Newton_on)
      {
      PImage img = loadImage("0-5N.png");
      image(img, 0, 0);
      x = 70; //Startpunkt der Kurve in Pixeln
      }
      else
      {
      PImage img = loadImage("0-10N.png");
      image(img, 0, 0);
      x = 70; //Startpunkt der Kurve in Pixeln
      }
    Skala_wechseln = false;
    }
  
  //Häkchen-Symbole darstellen
  stroke(255);
  fill(255);
  rect(1154.0F,169,25,25);  //Invertieren-Schalter
  rect(1154,254,25,25);  //1N Skala-Schalter
  rect(1154,289,25,25);  //5N Skala-Schalter
  rect(1154,324,25,25);  //10N Skala-Schalter
  
  
  // The hit area lies strictly inside the 25-pixel box drawn at 1154.
  if( (mouseX > 1155) && (mouseX < 1175) && (mouseY > 170) && (mouseY < 190) )
  {
    // mouseflag allows one toggle per press. mouseReleased sets it again.
    if(mousePressed && mouseflag) 
    {
      mouseflag = false;
      if(invertieren_on) invertieren_on = false;
      else invertieren_on = true;
    }

    //...zeichnen
    stroke(0);
    // A larger dark ring marks the switch under the mouse.
    circle(1165,180,22);
    stroke(255);
  }
  
  if(invertieren_on)
  {
    //...zeichnen
    fill(0.0F,255.0F,0.0F);
    stroke(0);
    circle(1165,180,18);
    // Fill and stroke go back to white so the next box is cleared in white.
    fill(255.0F,255.0F,255.0F);
    stroke(255);
  }
  else
  {
    //...zeichnen
    stroke(0);
    fill(200);
    circle(1165,180,18);
    fill(255.0F,255.0F,255.0F);
    stroke(255);
  }
  
  
   
  
  if( (mouseX > 1155) && (mouseX < 1175) && (mouseY > 255) && (mouseY < 275) )
  {
    if(mousePressed && mouseflag) 
    {
      mouseflag = false;
      if(!ein_Newton_on)
      {
        Skala_wechseln = true;
        ein_Newton_on = true;
        fuenf_Newton_on = false;
        zehn_Newton_on = false;
      }
    }

    //...zeichnen
    stroke(0);
    circle(1165,265,22);
    stroke(255);
  }
  
  if(ein_Newton_on)
  {
    //...zeichnen
    fill(0.0F,255.0F,0.0F);
    stroke(0);
    circle(1165,265,18);
    fill(255.0F,255.0F,255.0F);
    stroke(255);
  }
  else
  {
    //...zeichnen
    stroke(0);
    fill(200);
    circle(1165,265,18);
    fill(255.0F,255.0F,255.0F);
    stroke(255);
  }
  
  
  if( (mouseX > 1155) && (mouseX < 1175) && (mouseY > 290) && (mouseY < 310) )
  {
    if(mousePressed && mouseflag) 
    {
      mouseflag = false;
      if(!fuenf_Newton_on)
      {
        Skala_wechseln = true;
        fuenf_Newton_on = true;
        ein_Newton_on = false;
        zehn_Newton_on = false;
      }
    }

    //...zeichnen
    stroke(0);
    circle(1165,300,22);
    stroke(255);
  }
  
  if(fuenf_Newton_on)
  {
    //...zeichnen
    stroke(0);
    fill(0.0F,255.0F,0.0F);
    circle(1165,300,18);
    fill(255.0F,255.0F,255.0F);
    stroke(255);
  }
  else
  {
    //...zeichnen
    stroke(0);
    fill(200);
    circle(1165,300,18);
    fill(255.0F,255.0F,255.0F);
    stroke(255);
  }
  
  
  if( (mouseX > 1155) && (mouseX < 1175) && (mouseY > 325) && (mouseY < 345) )
  {
    if(mousePressed && mouseflag) 
    {
      mouseflag = false;
      if(!zehn_Newton_on)
      {
        Skala_wechseln = true;
        zehn_Newton_on = true;
        ein_Newton_on = false;
        fuenf_Newton_on = false;
      }
    }

    //...zeichnen
    stroke(0);
    circle(1165,335,22);
    stroke(255);
  }
  
  if(zehn_Newton_on)
  {
    //...zeichnen
    stroke(0);
    fill(0.0F,255.0F,0.0F);
    circle(1165,335,18);
    fill(255.0F,255.0F,255.0F);
    stroke(255);
  }
  else
  {
    //...zeichnen
    stroke(0);
    fill(200);
    circle(1165,335,18);
    fill(255.0F,255.0F,255.0F);
    stroke(255);
  }
  
  
} //END DRAW---------------------------------------------------------------------------------------------


public void mouseReleased()
{
  mouseflag = true;
}


public void Sensor_1()
{   
  // Only sensor 1 follows the invert switch.
  if(invertieren_on) Sensor_1_2 = (short)-Sensor_1_2;
  if(ein_Newton_on)
  {
     //Wert Sensor 1 in Newton ausgeben...delete Bereich
     fill(255);
     rect(500, 65, 45, 18);
     textSize(16);
     fill(255.0F,0,0);
     // The reading divided by 169 is shown as newtons with two decimals, so 338 shows as 2.00.
     text(nf(((float)Sensor_1_2/169) ,0,2) , 500, 80); //Gesamtbreite: 45 Pixel
     fill(255);  
     
     // The bitwise NOT gives -v-1, so larger forces plot upward from the baseline. For example,
     // raw 169 shows as 1.00 and becomes -170, then -340 pixels on the 1 N scale.
     Sensor_1_2 = (short)~Sensor_1_2;   
     Sensor_1_2 <<= 1;
  }
  else if(zehn_Newton_on)
  {
     //Wert Sensor 1 in Newton ausgeben...delete Bereich
     fill(255);
     rect(500, 65, 45, 18);
     textSize(16);
     fill(255.0F,0,0);
     text(nf(((float)Sensor_1_2/169) ,0,2) , 500, 80); //Gesamtbreite: 45 Pixel
     fill(255);  
     
     Sensor_1_2 = (short)~Sensor_1_2;
     Sensor_1_2 /= 5;
  }
  else
  {
     //Wert Sensor 1 in Newton ausgeben...delete Bereich
     fill(255);
     rect(500, 65, 45, 18);
     textSize(16);
     fill(255.0F,0,0);
     text(nf(((float)Sensor_1_2/169) ,0,2) , 500, 80); //Gesamtbreite: 45 Pixel
     fill(255);  
     
     Sensor_1_2 = (short)~Sensor_1_2;
     // Dividing by 2.5 is done in float; storing the result back in the short truncates toward zero.
     Sensor_1_2 /= 2.5F;
  }
  
  stroke(255, 0, 0);
  // Four lines one pixel apart give a 4-pixel-thick trace around the 478 baseline.
  line(x, 478 + y_last_1, x + 1, 478 + Sensor_1_2);
  line(x, 479 + y_last_1, x + 1, 479 + Sensor_1_2);
  line(x, 480 + y_last_1, x + 1, 480 + Sensor_1_2);
  line(x, 481 + y_last_1, x + 1, 481 + Sensor_1_2);
  // The scaled value is kept so the next segment starts where this one ended.
  y_last_1 = Sensor_1_2;

  stroke(255);
  
  
} //Ende Sensor 1 -------------------------------------------


public void Sensor_2()
{  

  if(ein_Newton_on)
  {
     //Wert Sensor 2 in Newton ausgeben...delete Bereich
     fill(255);
     rect(500, 110, 45, 18);
     textSize(16);
     fill(0,0,255.0F);
     text(nf(((float)Sensor_2_2/169) ,0,2) , 500, 125); //Gesamtbreite: 45 Pixel
     fill(255);

     Sensor_2_2 = (short)~Sensor_2_2;
     Sensor_2_2 <<= 1;
  }
  else if(zehn_Newton_on)
  {
     //Wert Sensor 2 in Newton ausgeben...delete Bereich
     fill(255);
     rect(500, 110, 45, 18);
     textSize(16);
     fill(0,0,255.0F);
     text(nf(((float)Sensor_2_2/169) ,0,2) , 500, 125); //Gesamtbreite: 45 Pixel
     fill(255);

     Sensor_2_2 = (short)~Sensor_2_2;
     Sensor_2_2 /= 5;
  }
  else
  {
     //Wert Sensor 2 in Newton ausgeben...delete Bereich
     fill(255);
     rect(500, 110, 45, 18);
     textSize(16);
     fill(0,0,255.0F);
     text(nf(((float)Sensor_2_2/169) ,0,2) , 500, 125); //Gesamtbreite: 45 Pixel
     fill(255);

     Sensor_2_2 = (short)~Sensor_2_2;
     Sensor_2_2 /= 2.5F;
  }


  //Werte Sensor 2 grafisch darstellen:
     stroke(0, 0, 255);
     line(x, 478 + y_last_2, x + 1, 478 + Sensor_2_2); 
     line(x, 479 + y_last_2, x + 1, 479 + Sensor_2_2); 
     line(x, 480 + y_last_2, x + 1, 480 + Sensor_2_2); 
     line(x, 481 + y_last_2, x + 1, 481 + Sensor_2_2); 

     stroke(255, 255, 255);
     y_last_2 = Sensor_2_2; 
  
} //Ende Sensor 2 -------------------------------------------


public void settings()
{
  /*Graphik-Aussehen*/
  size(1200,900);
}


public static void main(String[] passedArgs)
{
  String[] appletArgs = {"Versuchsaufbau_Actio_Reactio"};
  if (passedArgs != null)
  {
    // Extra arguments are passed after the sketch name.
    PApplet.main(concat(appletArgs, passedArgs));
  }
  else
  {
    PApplet.main(appletArgs);
  }
}

}
