import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Cadre général du jeu.
 */
public final class CanvasJeu extends Canvas {

   //Tableau du jeu de la vie
   private boolean[][] tab;
   //Pour double buffering
   private int width=0, height, offX, offY;
   /**
    * Stays null until initVariables runs, and update draws through it, so initVariables must be
    * called before the first update.
    */
   private Image bufferImg=null;
   private Graphics bufferGraph=null;

   /**
    * Affectation du tableau du jeu de la vie
    * @param tab tableau du jeu de la vie
    */
   public synchronized void setTab(boolean[][] tab) {
      this.tab=tab;
   }

   //--- MEthode appellee à chaque démarrage de l'application ---//

   /**
    * Initialise les dimensions du canevas et le tampon de dessin
    * @param g contexte graphic
    */
   public void initVariables(Graphics g) {
      Dimension dim = getSize();
      width  = dim.width;
      height = dim.height;
      bufferImg   = createImage(width,height);
      bufferGraph = bufferImg.getGraphics();
   }

   /**
    * Opére les changements de zoom et le déplacement du cadre
    * en fonction des champs offsetX, offsetY, zoom
    * @param g contexte graphic
    */
   public void update(Graphics g) {
      //Calcul les coordonnées du coin supérieur gauche de la grille
      offX= ((width -JdVie.zoom*JdVie.TAILLE)/2)+JdVie.offsetX;
      // The grid is centred, then shifted by the pan offsets: with a width of 800, zoom 2 and
      // TAILLE 400, offX = (800-800)/2 + offsetX = offsetX.
      offY= ((height-JdVie.zoom*JdVie.TAILLE)/2)+JdVie.offsetY;
      // Everything is drawn off screen and then copied in one step, so the screen is not cleared
      // between frames and does not flicker.
      paint(bufferGraph);
      g.drawImage(bufferImg,0,0,null);
   }

   /**
    * Redessine complétement le cadre du jeu.
    * @param g contexte graphic
    */
   public void paint(Graphics g) {
      int i,j;
      //couleur du fond
      g.setColor(Color.black);
      g.fillRect(0,0,width,height);
      //Trace la grille du jeu
      g.setColor(Color.red);
      // TAILLE cells need TAILLE+1 lines in each direction so that both outer edges get a border.
      for(i=0; i<JdVie.TAILLE+1; i++) {
         g.drawLine(i*JdVie.zoom+offX,offY,i*JdVie.zoom+offX,JdVie.TAILLE*JdVie.zoom+offY);
         g.drawLine(offX,i*JdVie.zoom+offY,JdVie.TAILLE*JdVie.zoom+offX,i*JdVie.zoom+offY);
      }
      //Affiche la séquence
      g.setColor(Color.white);
      // Same monitor as setTab and as the generator's synchronized(jeu), so a swap of the arrays
      // can never happen in the middle of a frame.
      synchronized(this) {
         for(i=0; i<JdVie.TAILLE; i++) {
            for(j=0; j<JdVie.TAILLE; j++) {
               if(tab[i][j])
                  g.fillRect(i*JdVie.zoom+offX,j*JdVie.zoom+offY,JdVie.zoom,JdVie.zoom);
            }
         }
      }
   }
}
