import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Jeu de la vie.
 */
public class JdVie extends Applet implements MouseListener, ActionListener, AdjustmentListener {

   //- Canvas sur lesquel sont dessinés les tableaux du jeu de la vie
   private CanvasJeu        jeu;
   //- Boutons
   private Button           cmdPlay,cmdNew,cmdCenter;
   //- Barres de défilement
   private Scrollbar        scrollZoom, scrollY, scrollX, scrollVitesse;
   //- Liste des structures
   private List             lstStruct;
   //- Tableaux du jeu de la vie
   private boolean[][]      tab1,tab2;
   //- generation des séquences
   private Generateur       gen;
   //- Divers
   static int zoom=2, offsetX=0, offsetY=0;
   /**
    * Milliseconds the generator sleeps between generations. It is read again on every pass, so a
    * slider change applies to the next sleep.
    */
   static int vitesse=20;
   /**
    * Incremented by the generator thread and reset by "nouveau".
    */
   static int nbGen=0;
   //- Constante de la grille du jeu
   static final int TAILLE = 400;
   //- Labels de la legende
   static Label lblZoom=new Label("Zoom = "+zoom), lblVitesse=new Label("Speed = "+vitesse);
   static Label lblGeneration=new Label("Gen n°0");
   //- Chemin du repertoire lifs
   private static final String LIFSDIR="lifs/", LIST="list.txt";

   //--- Initialisation de l'applet ---//

   /**
    * Initialisation du fond, canevas, boutons et séparateurs
    */
   public void init() {
      //- Tableaux du jeu de la vie
      tab1 = new boolean[TAILLE][TAILLE];
      // Both grids must be the same TAILLE x TAILLE size, because the generator swaps them every
      // step.
      tab2 = new boolean[TAILLE][TAILLE];
      //- Panel des boutons
      setLayout(new BorderLayout());
      Container b1 = new Panel(new BorderLayout());
      Container b2 = new Panel(new FlowLayout());
      Panel b3     = new Panel();
      Container b4 = new Panel(new BorderLayout());
      //- Panel des sliders
      Container s1 = new Panel(new FlowLayout());
      Container s2 = new Panel(new BorderLayout());
      //- Panel des informations relative au jeu de la vie
      Container i1 = new Panel(new BorderLayout());
      Container i2 = new Panel(new GridLayout(4,1));

      //Le jeu
      jeu          = new CanvasJeu();
      //Boutons
      cmdPlay      = new Button("  jouer  ");
      cmdNew       = new Button("nouveau");
      cmdCenter    = new Button("centrer");
      //Barres de défilement
      scrollY      = new Scrollbar(Scrollbar.VERTICAL,0,1,-10,10);
      scrollX      = new Scrollbar(Scrollbar.HORIZONTAL,0,1,-10,10);
      // Pixels per cell. With a visible amount of 1, AWT limits the value to 1..5.
      scrollZoom   = new Scrollbar(Scrollbar.HORIZONTAL,zoom,1,1,6);
      scrollVitesse= new Scrollbar(Scrollbar.HORIZONTAL,vitesse,1,0,1000);
      scrollVitesse.setUnitIncrement(10); //Pas entre chaque speed
      //Liste des structures
      lstStruct   = new List();
      // Must run after lstStruct is created and before "nouveau" can be used, since the button
      // loads whatever name is selected.
      initList();
      b2.add(cmdPlay);
      b2.add(cmdNew);
      b2.add(cmdCenter);
      b2.add(new Label("zoom:"));
      b2.add(scrollZoom);
      b2.add(new Label("speed:"));
      b2.add(scrollVitesse);
      //Panel inferieur
      b1.add(b2,BorderLayout.SOUTH);
      b1.add(scrollX,BorderLayout.CENTER);
      b1.add(new Panel(),BorderLayout.EAST);
      b1.add(new Panel(),BorderLayout.WEST);
      Label header = new Label("JdVie v1.0 (Jeu de la Vie)");
      header.setFont(new Font("Arial", Font.BOLD, 12));
      s1.add(header);
      //Layout du Panel des sliders
      s2.add(scrollY,BorderLayout.CENTER);
      s2.add(new Panel(),BorderLayout.WEST);
      //Layout des informations relative au jeu de la vie
      i2.add(lblZoom);
      i2.add(lblVitesse);
      i2.add(lblGeneration);
      i1.add(lstStruct,BorderLayout.CENTER);
      i1.add(new Label("Structures:"),BorderLayout.NORTH);
      i1.add(new Panel(),BorderLayout.EAST);
      i1.add(i2,BorderLayout.SOUTH);
      //- Panel droite = informations du jeu
      add(i1,BorderLayout.EAST);
      //Layout du panel central
      b4.add(b1,BorderLayout.SOUTH);
      b4.add(s1,BorderLayout.NORTH);
      b4.add(b3,BorderLayout.EAST); //Bordure droite
      b4.add(s2,BorderLayout.WEST); //Bordure gauche
      b4.add(jeu,BorderLayout.CENTER);
      //- Panel central
      add(b4,BorderLayout.CENTER);
      //Ecouteurs des composants
      scrollX.addAdjustmentListener(this);
      scrollY.addAdjustmentListener(this);
      scrollZoom.addAdjustmentListener(this);
      scrollVitesse.addAdjustmentListener(this);
      cmdPlay.addActionListener(this);
      cmdNew.addActionListener(this);
      cmdCenter.addActionListener(this);
      addMouseListener(this);
      // Registered on both the applet and the canvas, so the status text appears when the pointer
      // enters either one.
      jeu.addMouseListener(this);
      //- Activation des composants
      cmdPlay.setEnabled(true);
      cmdNew.setEnabled(true);
      cmdCenter.setEnabled(true);
      //Initialisation des tableaux
      initTab(tab1);
      jeu.setTab(tab1);
   }

   //--- Méthodes appellees à chaque démarrage de l'application ---//

   /**
    * Appelé au démarrage de l'applet.
    * Prépare le double buffering, dessine le cadre, réinitialise le générateur
    * et réactive les boutons jouer et nouveau.
    */
   public void start() {
      validate();
      // validate comes first, so that getSize inside initVariables returns the laid-out size of
      // the canvas.
      jeu.initVariables(getGraphics());
      jeu.update(getGraphics());
      // Any earlier thread is dropped, so the next "jouer" builds a new generator.
      gen = null;
      cmdPlay.setLabel("  jouer  ");
      cmdPlay.setEnabled(true);
      cmdNew.setEnabled(true);
   }

   /**
    * Appelé à l'arrêt de l'applet. Interrompt le thread générateur
    * et désactive les boutons jouer et nouveau.
    */
   public void stop() {
      // The interrupt ends the generator's loop at its current or next sleep or wait.
      if(gen!=null)
         gen.interrupt();
      cmdPlay.setEnabled(false);
      cmdNew.setEnabled(false);
   }

   /**
    * Gère les événements correspondant au appuiesments de boutons du jeu de la vie
    * par l'utilisateur.
    * @param e evenement d'appuiement d'un bouton
    */
   public void actionPerformed(ActionEvent e) {
      Object obj = e.getSource();
      //Bouton "nouveau"
      if(obj.equals(cmdNew)) {
         // Holding the canvas lock stops the generator from computing or swapping while the grid
         // is being reloaded.
         synchronized(jeu) {
            String nom = lstStruct.getSelectedItem();
            if(nom!=null) {
               chargeLifFile(tab1,nom);
               // Both arrays start out holding the loaded pattern.
               copyTab(tab2,tab1);
               nbGen=0;
               lblGeneration.setText("Gen n°"+nbGen);
               jeu.repaint();
               // The old thread is ended, so the next "jouer" starts a new generator with step 0
               // shown.
               if(gen!=null)
                  gen.interrupt();
               gen=null;
            }
         }
      }
      //Boutons de controle des générations
      else if(obj.equals(cmdPlay)) {
         // The button's label serves as its state. With no action command set, AWT uses the label
         // text, so this string must match the label exactly, spaces included.
         if(e.getActionCommand().equals("  jouer  ")) {
            cmdPlay.setLabel("stopper");
            cmdNew.setEnabled(false);
            // The first press creates the thread. Later presses wake the suspended one.
            if(gen==null) {
               gen = new Generateur(tab1,tab2,jeu);
               gen.start();
            }
            else
               gen.resumeRequest();
         }
         else {
            cmdPlay.setLabel("  jouer  ");
            cmdNew.setEnabled(true);
            gen.suspendRequest();
         }
      }
      //Bouton de centrage de la grille
      else if(obj.equals(cmdCenter)) {
         offsetX=0;
         offsetY=0;
         jeu.repaint();
      }
   }

   /**
    * Gère les événements dus aux changements des sliders (Barres de défilement)
    * par l'utilisateur.
    * @param e evenement de changement de valeur d'un des sliders
    */
   public void adjustmentValueChanged(AdjustmentEvent e) {
      Object obj = e.getSource();
      //Slider horizontal : translation horizontale
      if(obj.equals(scrollX)) {
         // Each unit moves the grid 4 cells the other way. For example, a value of 3 at zoom 2
         // subtracts 24 pixels.
         offsetX-=e.getValue()*(4*zoom);
         scrollX.setValue(0);
         jeu.repaint();
      }
      //Slider vertical : translation verticale
      else if(obj.equals(scrollY)) {
         offsetY-=e.getValue()*(4*zoom);
         scrollY.setValue(0);
         jeu.repaint();
      }
      //Slider horizontal : zoom
      else if(obj.equals(scrollZoom)) {
         // Offsets are kept as they are. update recomputes offX and offY using the new zoom.
         zoom=e.getValue();
         lblZoom.setText("Zoom = "+zoom);
         jeu.repaint();
      }
      //Slider horizontal : speed
      else if(obj.equals(scrollVitesse)) {
         vitesse=e.getValue();
         lblVitesse.setText("Speed = "+vitesse);
      }
   }

   /**
    * Copie du tableau src vers dest
    * @param dest tableau destination
    * @param src tableau source
    */
   private static void copyTab(boolean[][] dest, boolean[][] src) {
      for(int i=0; i<TAILLE; ++i) {
         for(int j=0; j<TAILLE; ++j) {
            // Every element is copied. The index order does not matter, because the grid is
            // square.
            dest[j][i]=src[j][i];
         }
      }
   }

   /**
    * Vide du tableau donné en paramêtre.
    * @param tab tableau à vider
    */
   private static void initTab(boolean[][] tab) {
      for(int j=0; j<TAILLE; ++j) {
         for(int k=0; k<TAILLE; ++k) {
            tab[j][k]=false;
         }
      }
   }

   /**
    * Ajoute les structures dans  la liste des séquences
    */
   public void initList() {
      InputStream is = null;
      try {
        String s;
        is = getClass().getResourceAsStream(LIFSDIR+LIST);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        while((s = br.readLine()) != null) {
          // Names are stored trimmed and lowercased. chargeLifFile appends ".lif" to the selected
          // name to form the file name.
          lstStruct.add(s.trim().toLowerCase());
        }
      } 
      catch(IOException ex) {
        showStatus("Error "+ex);
      }
      finally {
        try { if(is!=null) is.close(); } catch(IOException ex) {}
      }
   }

   /**
    * Charge la structure spécifiée dans un tableau, centrée sur la grille
    * @param tab tableau à remplir
    * @param name nom de la structure à charger
    */
   public void chargeLifFile(boolean[][] tab, String name) {
      InputStream is = null;
      int x,y,xT,yT,i;
      try {
         initTab(tab);
         // Pattern coordinates are relative to the grid centre, which is (200,200) for TAILLE 400.
         xT=TAILLE/2;
         yT=TAILLE/2;
         x=0;
         y=0;
         String s;
         is = getClass().getResourceAsStream(LIFSDIR+name+".lif");
         BufferedReader br = new BufferedReader(new InputStreamReader(is));
         i=0;
         while ((s = br.readLine()) != null) {
           // Empty lines are skipped here, before the charAt checks read their first characters.
           if(s.equals("")) continue;
           //Ligne des coordonnées
           if(s.charAt(0)=='#'&&s.charAt(1)=='P') {
              StringTokenizer toc = new StringTokenizer(s);
              toc.nextToken();
              x=Integer.parseInt(toc.nextToken());
              y=Integer.parseInt(toc.nextToken());
              i=0;
           }
           //Ligne du tableau
           else if(s.charAt(0)=='.'||s.charAt(0)=='*') {
              for(int k=0; k<s.length(); k++) {
                 // The column becomes x and the row becomes y, matching the [x][y] indexing used
                 // in paint. For example, after "#P -2 -1", the '*' in ".*." lands at (199,199).
                 tab[xT+x+k][yT+y+i] = (s.charAt(k)=='*');
              }
              // Any other line is ignored.
              i++;
           }
         }
      } 
      catch(IOException e) {
         showStatus("Error "+e);
      }
      finally {
         try { if(is!=null) is.close(); } catch(IOException e) {}
      }
   }

   /**
    * Affiche le copyRight
    * @param e evenementiel de la souris
    */
   public void mouseEntered(MouseEvent e) {
      showStatus("Copyright © 2002 Jean Exemple, Web: http://jeudelavie.example");
   }

   public void mouseExited(MouseEvent e) {}
   public void mouseReleased(MouseEvent e) {}
   public void mousePressed(MouseEvent e) {}
   public void mouseClicked(MouseEvent e) {}
}
