/*
 * Tests a Game of Life applet by hosting it in a Frame with proxy AppletStub and AppletContext
 * objects, driving its buttons, list and scrollbars by dispatching AWT events on the event thread,
 * and reading its private fields by reflection. Setup runs init, shows the frame, then calls
 * start; teardown stops the applet, disposes the frame and resets JdVie's static fields, which
 * outlive each test. The rule tests skip the applet and call Generateur's private generation
 * method on hand-built grids. Helpers find components by a depth-first walk of the container tree
 * and poll conditions against a ten-second deadline.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests de l'applet hébergée comme par son hôte, puis des règles du générateur.
 */
public class JdVieTest {

   /**
    * Centre index of the grid: a pattern cell at offset (x,y) is read back at tab[M+x][M+y].
    */
   private static final int M = JdVie.TAILLE/2;
   private Frame cadre;
   private JdVie applet;
   //- Dernier message de la ligne d'état de l'hôte
   private String etat;

   /**
    * Héberge l'applet : un Frame, init(), le cadre affiché, start().
    */
   @Before
   public void heberge() throws Exception {
      // Records the argument of showStatus in etat and answers null to every other call.
      AppletContext contexte = (AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class<?>[]{AppletContext.class}, (p,m,a) -> {
            if(m.getName().equals("showStatus")) etat=(String)a[0];
            return null;
         });
      // Answers false to boolean methods because a proxy returning null for a primitive return
      // type would throw when unboxed.
      AppletStub stub = (AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class<?>[]{AppletStub.class}, (p,m,a) ->
            m.getName().equals("getAppletContext") ? contexte : m.getReturnType()==boolean.class ? false : null);
      // Lifecycle and frame work run on the event thread, and invokeAndWait blocks until the
      // applet is built and started.
      EventQueue.invokeAndWait(() -> {
         applet = new JdVie();
         applet.setStub(stub);
         applet.init();
         cadre = new Frame();
         cadre.add(applet);
         cadre.setSize(800,600);
         cadre.setVisible(true);
         applet.start();
      });
   }

   @After
   public void ferme() throws Exception {
      EventQueue.invokeAndWait(() -> {
         applet.stop();
         cadre.dispose();
      });
      // These statics survive between tests in the same JVM, so they go back to the values the
      // other tests expect, such as zoom 2.
      JdVie.zoom=2;
      JdVie.offsetX=0;
      JdVie.offsetY=0;
      JdVie.vitesse=20;
      JdVie.nbGen=0;
   }

   //--- Les tâches de l'applet ---//

   @Test
   public void demarrageListeLesStructures() throws Exception {
      ArrayList<String> noms = new ArrayList<>();
      // Read relative to JdVie's package, one structure name per line.
      BufferedReader br = new BufferedReader(new InputStreamReader(JdVie.class.getResourceAsStream("lifs/list.txt")));
      for(String s; (s=br.readLine())!=null; )
         noms.add(s);
      assertEquals(Arrays.asList("glider","blinker","gun"), noms);
      assertEquals(noms, Arrays.asList(liste().getItems()));
   }

   @Test
   public void nouveauChargeLaStructureCentree() throws Exception {
      //- Rien de sélectionné : la grille ne change pas
      clic("nouveau");
      // Pressing nouveau with no selection must leave the grid empty.
      assertEquals(0, vivantes(grille()));
      liste().select(0);
      // A non-zero count checks that nouveau resets the generation to 0.
      JdVie.nbGen=7;
      clic("nouveau");
      boolean[][] tab = grille();
      assertEquals(5, vivantes(tab));
      for(int[] c : new int[][]{{0,-1},{1,0},{-1,1},{0,1},{1,1}})
         assertTrue(tab[M+c[0]][M+c[1]]);
      assertEquals("Gen n°0", JdVie.lblGeneration.getText());
      assertEquals(0, JdVie.nbGen);
      //- Plusieurs blocs #P : le canon, dont le bloc de droite en (16,-2)
      liste().select(2);
      clic("nouveau");
      // tab is the array read before the canon was loaded, so this passes only if nouveau rewrites
      // tab1 in place rather than replacing it.
      assertEquals(36, vivantes(tab));
      assertTrue(tab[M+16][M-2] && tab[M+17][M-1] && tab[M-18][M]);
   }

   @Test
   public void jouerStopperEtReprendre() throws Exception {
      liste().select(0);
      clic("nouveau");
      // A slow speed makes the stop click land during a pause between generations.
      JdVie.vitesse=200;
      clic("jouer");
      assertFalse(bouton("nouveau").isEnabled());
      assertEquals("stopper", bouton("stopper").getLabel());
      Thread gen = (Thread)champ(applet,"gen");
      //- Stoppé pendant la pause qui suit la 3e, le générateur s'arrête après la 4e
      attend(() -> JdVie.nbGen>=3);
      clic("stopper");
      // Identity of the generator's dummy object, compared below with the monitor its thread is
      // blocked on.
      int pause = System.identityHashCode(champ(gen,"dummy"));
      //- Arrêté : il attend sur son moniteur de suspension
      attend(() -> {
         LockInfo l = ManagementFactory.getThreadMXBean().getThreadInfo(gen.getId()).getLockInfo();
         return l!=null && l.getIdentityHashCode()==pause;
      });
      assertEquals(4, JdVie.nbGen);
      assertEquals("Gen n°4", JdVie.lblGeneration.getText());
      assertTrue(bouton("nouveau").isEnabled());
      //- En quatre générations le planeur a avancé d'une case en diagonale
      boolean[][] tab = (boolean[][])champ(champ(applet,"jeu"),"tab");
      assertEquals(5, vivantes(tab));
      // Each glider cell has moved by (+1,+1): (0,-1) becomes (1,0), (1,1) becomes (2,2), and so
      // on.
      for(int[] c : new int[][]{{1,0},{2,1},{0,2},{1,2},{2,2}})
         assertTrue(tab[M+c[0]][M+c[1]]);
      // The count must not change while the thread is suspended.
      Thread.sleep(300);
      assertEquals(4, JdVie.nbGen);
      //- jouer reprend le même générateur
      JdVie.vitesse=5;
      clic("jouer");
      attend(() -> JdVie.nbGen>6);
      // Resuming must reuse the suspended thread, not create a new one.
      assertSame(gen, champ(applet,"gen"));
   }

   @Test
   public void centrerRemetLesDecalages() throws Exception {
      // The two bars with minimum -10 are the panning bars.
      defile(barre(Scrollbar.HORIZONTAL,-10), 3);
      defile(barre(Scrollbar.VERTICAL,-10), -2);
      assertTrue(JdVie.offsetX!=0 && JdVie.offsetY!=0);
      clic("centrer");
      assertEquals(0, JdVie.offsetX);
      assertEquals(0, JdVie.offsetY);
   }

   @Test
   public void barresDeDefilementDeplacentLaGrille() throws Exception {
      JdVie.zoom=3;
      Scrollbar x = barre(Scrollbar.HORIZONTAL,-10), y = barre(Scrollbar.VERTICAL,-10);
      // At zoom 3, a bar value of 1 gives offsetX -12 and a value of -1 gives offsetY 12, and each
      // bar returns to 0, so every event acts as a relative step.
      defile(x, 1);
      assertEquals(-12, JdVie.offsetX);
      assertEquals(0, x.getValue());
      defile(y, -1);
      assertEquals(12, JdVie.offsetY);
      assertEquals(0, y.getValue());
   }

   @Test
   public void zoomEtVitesse() throws Exception {
      // Both horizontal bars are told apart by their minimum: 1 for zoom, 0 for speed.
      defile(barre(Scrollbar.HORIZONTAL,1), 4);
      assertEquals(4, JdVie.zoom);
      assertEquals("Zoom = 4", JdVie.lblZoom.getText());
      defile(barre(Scrollbar.HORIZONTAL,0), 30);
      assertEquals(30, JdVie.vitesse);
      assertEquals("Speed = 30", JdVie.lblVitesse.getText());
   }

   @Test
   public void stopDeLHoteArreteLeGenerateur() throws Exception {
      liste().select(1);
      clic("nouveau");
      clic("jouer");
      Thread gen = (Thread)champ(applet,"gen");
      EventQueue.invokeAndWait(applet::stop);
      // The join is bounded so a thread that ignores stop fails the test instead of hanging it.
      gen.join(5000);
      assertFalse(gen.isAlive());
      assertFalse(bouton("stopper").isEnabled());
      assertFalse(bouton("nouveau").isEnabled());
      //- Relancée par l'hôte, l'applet se rejoue
      EventQueue.invokeAndWait(applet::start);
      assertTrue(bouton("jouer").isEnabled() && bouton("nouveau").isEnabled());
      int n = JdVie.nbGen;
      clic("jouer");
      attend(() -> JdVie.nbGen>n);
   }

   @Test
   public void copyrightDansLaLigneDEtat() throws Exception {
      Component jeu = (Component)champ(applet,"jeu");
      envoie(jeu, new MouseEvent(jeu, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
      assertNotNull(etat);
      assertTrue(etat.startsWith("Copyright © 2002"));
   }

   //--- Les règles d'une génération ---//

   /**
    * Naissance à trois voisines, survie à deux ou trois, mort sous deux et au-dessus de trois.
    */
   @Test
   public void reglesDUneGeneration() throws Exception {
      // Neighbour offsets in a fixed order; a case with n neighbours sets the first n.
      int[][] voisins = {{-1,-1},{0,-1},{1,-1},{-1,0},{1,0},{-1,1},{0,1},{1,1}};
      //- {vivante, nombre de voisines, vivante après}
      int[][] cas = {{0,3,1},{0,2,0},{0,4,0},{1,2,1},{1,3,1},{1,1,0},{1,0,0},{1,4,0}};
      boolean[][] tab = new boolean[JdVie.TAILLE][JdVie.TAILLE];
      for(int k=0; k<cas.length; k++) {
         // Cases sit ten columns apart at row 10, so their neighbourhoods never overlap; case 3 is
         // centred at (40,10).
         tab[10+10*k][10] = cas[k][0]==1;
         for(int v=0; v<cas[k][1]; v++)
            tab[10+10*k+voisins[v][0]][10+voisins[v][1]] = true;
      }
      boolean[][] suivante = generation(tab);
      for(int k=0; k<cas.length; k++)
         assertEquals("cas "+k, cas[k][2]==1, suivante[10+10*k][10]);
   }

   /**
    * Les cellules des bords et des coins ont moins de voisines : rien ne traverse d'un bord à l'autre.
    */
   @Test
   public void bordsEtCoinsSansRebouclage() throws Exception {
      int d = JdVie.TAILLE-1;
      boolean[][] tab = new boolean[JdVie.TAILLE][JdVie.TAILLE];
      //- Clignotant vertical contre le bord droit
      tab[d][10] = tab[d][11] = tab[d][12] = true;
      //- Bloc dans le coin haut gauche, trois cellules autour du coin bas droit
      tab[0][0] = tab[1][0] = tab[0][1] = tab[1][1] = true;
      tab[d-1][d] = tab[d][d-1] = tab[d-1][d-1] = true;
      //- Lignes de quatre qui ne se touchent qu'à travers les bords : elles meurent
      tab[d-1][60] = tab[d][60] = tab[0][60] = tab[1][60] = true;
      tab[50][d-1] = tab[50][d] = tab[50][0] = tab[50][1] = true;
      boolean[][] s = generation(tab);
      assertTrue(s[d-1][11] && s[d][11] && !s[d][10]);
      assertTrue(s[0][0] && s[1][0] && s[0][1] && s[1][1]);
      assertTrue(s[d][d]);
      // The edge blinker keeps only two cells because its third would fall off the grid, the block
      // stays at four, and the corner L gains (d,d) for four.
      assertEquals(2+4+4, vivantes(s));
   }

   //--- Outils ---//

   private boolean[][] generation(boolean[][] tab) throws Exception {
      boolean[][] suivante = new boolean[JdVie.TAILLE][JdVie.TAILLE];
      Method m = Generateur.class.getDeclaredMethod("generation");
      m.setAccessible(true);
      m.invoke(new Generateur(tab,suivante,new CanvasJeu()));
      return suivante;
   }

   private void clic(String label) throws Exception {
      Button b = bouton(label);
      // The button label serves as the action command.
      envoie(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
   }

   private void defile(Scrollbar barre, int valeur) throws Exception {
      // AWT's setValue fires no AdjustmentEvent, so the value is set first and the event is then
      // dispatched by hand.
      EventQueue.invokeAndWait(() -> barre.setValue(valeur));
      envoie(barre, new AdjustmentEvent(barre, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, valeur));
   }

   private static void envoie(Component c, AWTEvent e) throws Exception {
      EventQueue.invokeAndWait(() -> c.dispatchEvent(e));
   }

   private static void attend(BooleanSupplier condition) throws Exception {
      long fin = System.currentTimeMillis()+10000;
      while(!condition.getAsBoolean()) {
         // Fails with "délai dépassé" once ten seconds have passed without the condition holding.
         assertTrue("délai dépassé", System.currentTimeMillis()<fin);
         Thread.sleep(2);
      }
   }

   private Button bouton(String label) {
      // Labels are trimmed before comparison, so padded labels still match; returns null if no
      // button matches.
      return (Button)trouve(applet, c -> c instanceof Button && ((Button)c).getLabel().trim().equals(label));
   }

   private List liste() {
      return (List)trouve(applet, c -> c instanceof List);
   }

   private Scrollbar barre(int orientation, int minimum) {
      return (Scrollbar)trouve(applet, c -> c instanceof Scrollbar
         && ((Scrollbar)c).getOrientation()==orientation && ((Scrollbar)c).getMinimum()==minimum);
   }

   private static Component trouve(Container parent, Predicate<Component> p) {
      // Depth-first in component order; the first match wins, and null comes back when nothing
      // matches.
      for(Component c : parent.getComponents()) {
         if(p.test(c)) return c;
         if(c instanceof Container) {
            Component t = trouve((Container)c, p);
            if(t!=null) return t;
         }
      }
      return null;
   }

   private boolean[][] grille() throws Exception {
      return (boolean[][])champ(applet,"tab1");
   }

   private static Object champ(Object o, String nom) throws Exception {
      // getDeclaredField looks only in the runtime class, not its superclasses.
      Field f = o.getClass().getDeclaredField(nom);
      f.setAccessible(true);
      return f.get(o);
   }

   private static int vivantes(boolean[][] tab) {
      int nb=0;
      for(boolean[] colonne : tab)
         for(boolean c : colonne)
            if(c) nb++;
      return nb;
   }
}
