/**
 * ContourGrid builds iso-contour lines from a linked list of sources
 * sampled on a regular grid.
 *
 * <p>Every source that is not frozen and is visible adds its contribution
 * to the scalar field; every source that is not frozen and is hidden
 * subtracts its contribution.  A marching-squares pass then locates
 * threshold crossings, which are linked into closed contours.</p>
 */
public class ContourGrid
{

  /**
   * Sizes every pool for one grid of sample points and allocates all reusable objects up front. A
   * pass runs as: addSource for each source, allocWeights, clear, extractCrossings, classifyCells,
   * traceContours, then computeGradients, since each step reads what the previous one wrote.
   * Example: stepX 10 and width 95 give extendedWidth 105, cols 105 / 10 = 10 and cellWidth 105 /
   * 10 = 10, all with integer division.
   */
  public ContourGrid(int stepX, int stepY, int width, int height)
  {
    int extendedWidth;
    int extendedHeight;
    int i;
    int col;
    int row;
    // One extra step is added so that the sample columns and rows reach past the far edge of the
    // requested area.
    extendedWidth = width + stepX;
    extendedHeight = height + stepY;
    this.cols      = extendedWidth / stepX;
    this.rows      = extendedHeight / stepY;
    this.cellCount  = this.cols * this.rows;
    // The spacing is recomputed from the whole number of columns and rows, so samples at x *
    // cellWidth and y * cellHeight span the extended size.
    this.cellWidth   = extendedWidth / this.cols;
    this.cellHeight   = extendedHeight / this.rows;

    // Marching-squares lookup: each entry is a bit set choosing which
    // pairs of cell edges get joined by a segment.
    this.caseTable       = new int[16];
    // classifyCells tests only the six bits 1 to 0x20. Case 0 (no sample below level) holds 64,
    // which sets none of them, and case 15 (all below) is 0, so neither adds a segment.
    this.caseTable[0]      = 64;
    this.caseTable[1]     = 1;
    this.caseTable[2]     = 2;
    this.caseTable[3]    = 16;
    this.caseTable[4]     = 4;
    this.caseTable[5]     = 5;
    this.caseTable[6]    = 32;
    this.caseTable[7]     = 8;
    this.caseTable[8]     = 8;
    this.caseTable[9]    = 32;
    this.caseTable[10]    = 10;
    this.caseTable[11]    = 4;
    this.caseTable[12]    = 16;
    this.caseTable[13]    = 2;
    this.caseTable[14]    = 1;
    this.caseTable[15]    = 0;

    // One slot per sample, indexed x + y * cols, matching the row-major walk in extractCrossings.
    this.values    = new double[this.cols * this.rows];
    this.marked = new boolean[this.cols * this.rows];
    this.owners   = new Particle[this.cols * this.rows];

    // extractCrossings makes at most rows * (cols - 1) horizontal and cols * (rows - 1) vertical
    // crossings, so twice the sample count always fits. The objects are reused on every pass.
    this.vertices   = new PointNode[this.cols * this.rows * 2];
    for (i = 0; i < this.vertices.length; i = i + (1))
      this.vertices[i] = new PointNode();

    // Each cell adds at most two segments, for cases 5 and 10, so twice the sample count is enough
    // for the (rows - 1) * (cols - 1) cells.
    this.segments  = new Edge[this.cols * this.rows * 2];
    for (i = 0; i < this.segments.length; i = i + (1))
      this.segments[i] = new Edge();

    // Cells are indexed [column][row], and each holds the four edge crossings that classifyCells
    // joins.
    this.cells = new LayerSet[this.cols + 1][this.rows + 1];
    for (row = 0; row < this.rows + 1; row = row + (1))
      for (col = 0; col < this.cols + 1; col = col + (1))
        this.cells[col][row] = new LayerSet();
  }

  /**
   * Walks the list from head and returns the first source whose label equals name, or null if
   * there is none. Since name.equals is called, a null name throws NullPointerException. With
   * duplicate labels, the earliest added wins.
   */
  public final Particle findSource(String name)
  {
    Particle node;
    node = this.head;
    while (node != null)
    {
      if (name.equals(node.label))
        return node;
      node = node.next;
    }
    return null;
  }

  /**
   * Appends at the tail so list order is insertion order. That order is the index into weights in
   * computeGradients. The first call sets both head and tail.
   */
  public final void addSource(String label)
  {
    Particle node;
    if (this.tail == null)
    {
      this.tail = new Particle();
      this.tail.next = null;
      this.head = this.tail;
    }
    else
    {
      node = new Particle();
      this.tail.next = node;
      this.tail = node;
      this.tail.next = null;
    }
    this.tail.label = label;
    // sourceCount sizes weights, so allocWeights must run again after any later addSource.
    this.sourceCount = this.sourceCount + (1);
  }

  /**
   * Must be called after the last addSource and before computeGradients, which writes one weight
   * per list position.
   */
  public final void allocWeights()
  {
    this.weights = new double[this.sourceCount];
  }

  /**
   * extractCrossings adds source contributions onto whatever values already holds, so this sets
   * the baseline for a pass.
   */
  public final void fill(double value)
  {
    int k;
    k = this.cols * this.rows;
    for (int i = 0; i < k; i = i + (1))
      this.values[i] = value;
  }

  public final void clear()
  {
    fill(0.0);
  }

  /**
   * For every vertex of every contour, stores a unit direction built from
   * the inverse-distance weighted offsets to the sources.  Vertices owned by
   * a subtracting source use only hidden sources and get the reversed
   * direction.
   */
  public final void computeGradients()
  {
    int i;
    int j;
    int k;
    int m;
    double cx;
    double cy;
    double xMin;
    double xMax;
    double yMin;
    double yMax;
    double px;
    double py;
    Particle node;
    double dx;
    double dy;
    double w;
    double len;
    double sumX;
    double sumY;
    double totalW;
    // Depends on traceContours having set contourCount and each vertex's contour to its contour
    // number.
    for (i = 0; i < this.contourCount; i = i + (1))
    {
      // Builds the bounding box of contour i in grid units from the x and y of its vertices. Its
      // centre is used by the branch for visible sources below.
      xMax = Double.MIN_VALUE;
      xMin = Double.MAX_VALUE;
      yMax = Double.MIN_VALUE;
      yMin = Double.MAX_VALUE;
      for (j = 0; j < this.crossingCount; j = j + (1))
      {
        if (this.vertices[j].contour == i)
        {
          if (this.vertices[j].x > xMax)
            xMax = this.vertices[j].x;
          if (this.vertices[j].x < xMin)
            xMin = this.vertices[j].x;
          if (this.vertices[j].y > yMax)
            yMax = this.vertices[j].y;
          if (this.vertices[j].y < yMin)
            yMin = this.vertices[j].y;
        }
      }
      // Each vertex of contour i gets a direction computed from its pixel position u, v.
      for (k = 0; k < this.crossingCount; k = k + (1))
      {
        if (this.vertices[k].contour == i)
        {
          px = this.vertices[k].u;
          py = this.vertices[k].v;
          // A vertex with no emitter is pushed away from the visible sources plus its contour's
          // centre. A vertex near a subtracting source uses only hidden sources.
          if (this.vertices[k].emitter == null)
          {
            m = 0;
            totalW = 0.0;
            node = this.head;
            while (node != null)
            {
              // Excluded sources get weight 0 so that index m stays aligned with list position.
              // Each other source gets the inverse squared distance.
              if (node.frozen || !node.visible)
                this.weights[m] = 0.0;
              else
              {
                dx = px - node.posX;
                dy = py - node.posY;
                w = 1.0 / (dx * dx + dy * dy);
                this.weights[m] = w;
                totalW = totalW + (w);
              }
              node = node.next;
              m = m + (1);
            }
            // Weights are normalised to sum to 1, so sumX and sumY become the weighted mean offset
            // from the sources to the vertex. Example: distances 1 and 2 give raw weights 1 and
            // 0.25, total 1.25, normalised 0.8 and 0.2.
            sumX = 0.0;
            sumY = 0.0;
            m = 0;
            node = this.head;
            while (node != null)
            {
              if (!node.frozen && node.visible)
              {
                this.weights[m] = this.weights[m] / totalW;
                w = this.weights[m];
                dx = (px - node.posX) * w;
                dy = (py - node.posY) * w;
                sumX = sumX + dx;
                sumY = sumY + dy;
              }
              node = node.next;
              m = m + (1);
            }
            // The vertex's offset from its contour's bounding-box centre, in grid units, is added
            // to the weighted pixel offset.
            dx = this.vertices[k].x - (xMin + (xMax - xMin) / 2.0) + sumX;
            dy = this.vertices[k].y - (yMin + (yMax - yMin) / 2.0) + sumY;
            len = Math.sqrt(dx * dx + dy * dy);
          }
          else
          {
            m = 0;
            totalW = 0.0;
            node = this.head;
            while (node != null)
            {
              // Mirrors the first branch, but only sources that are hidden and not frozen get a
              // weight.
              if (node.frozen || node.visible)
                this.weights[m] = 0.0;
              else
              {
                dx = px - node.posX;
                dy = py - node.posY;
                w = 1.0 / (dx * dx + dy * dy);
                this.weights[m] = w;
                totalW = totalW + (w);
              }
              node = node.next;
              m = m + (1);
            }
            sumX = 0.0;
            sumY = 0.0;
            m = 0;
            node = this.head;
            while (node != null)
            {
              if (!node.frozen && !node.visible)
              {
                this.weights[m] = this.weights[m] / totalW;
                w = this.weights[m];
                dx = (px - node.posX) * w;
                dy = (py - node.posY) * w;
                sumX = sumX + dx;
                sumY = sumY + dy;
              }
              node = node.next;
              m = m + (1);
            }
            dx = sumX;
            dy = sumY;
            // The negative length flips the direction after division, so the result points toward
            // the hidden sources. Example: sum (3, 4) gives len -5 and a normal of (-0.6, -0.8).
            len = -Math.sqrt(dx * dx + dy * dy);
          }
          // The result is stored in normalX and normalY as the x and y parts of a unit vector.
          cx = dx / len;
          cy = dy / len;
          this.vertices[k].normalX = cx;
          this.vertices[k].normalY = cy;
        }
      }
    }
  }

  public final void traceContours()
  {
    int i;
    PointNode start;
    PointNode pt;
    Edge seg;
    Edge next;
    i = 0;
    seg = null;
    // Clears every link so findUnlinked sees each current vertex as free. The next pointers then
    // double as the visited markers of the walk.
    for (int j = 0; j < this.crossingCount; j = j + (1))
      this.vertices[j].next = null;
    start = findUnlinked();
    while (start != null)
    {
      seg = findSegment(start);
      // Moves from start along its first segment to that segment's other end.
      start.next = seg.head != start ? seg.head : seg.tail;
      pt = start.next;
      pt.contour = i;
      // The loop ends when the walk returns to the start. Each visited vertex gets contour index i
      // in contour.
      while (pt != start)
      {
        next = findSegment(pt);
        // findSegment returns the lowest-index segment touching pt. When that is the one just
        // walked, the reverse scan finds the other one.
        if (next == seg)
        {
          // The first match is the segment just walked; search from the
          // other end for the point's second segment.
          next = null;

          for (int k = this.segmentCount - 1; k >= 0; k = k + (-1))
          {
            if (this.segments[k].head == pt || this.segments[k].tail == pt)
              next = this.segments[k];
            else
              continue;
            break;
          }
        }
        seg = next;
        pt.next = next.head != pt ? next.head : next.tail;
        pt = pt.next;
        pt.contour = i;
      }
      // contourCount ends as the number of closed walks, and contour numbers run from 0 to
      // contourCount - 1.
      i = i + (1);
      start = findUnlinked();
    }
    this.contourCount = i;
  }

  /**
   * Returns the lowest-index vertex not yet linked into a contour, or null once all are linked,
   * which ends traceContours.
   */
  public final PointNode findUnlinked()
  {
    for (int i = 0; i < this.crossingCount; i = i + (1))
      if (this.vertices[i].next == null)
        return this.vertices[i];
    return null;
  }

  /**
   * Returns the first segment in array order that has pt as either end, or null when none does.
   */
  private final Edge findSegment(PointNode pt)
  {
    for (int k = 0; k < this.segmentCount; k = k + (1))
      if (this.segments[k].head == pt || this.segments[k].tail == pt)
        return this.segments[k];
    return null;
  }

  public final void classifyCells()
  {
    int i;
    int j;
    int k;
    int m;
    // Segments are rebuilt from scratch on each call, from the crossings that extractCrossings
    // stored in cells.
    this.segmentCount = 0;
    // Covers the (rows - 1) * (cols - 1) cells whose four corners are all samples. Cell (j, i) has
    // its top-left corner at sample j + i * cols.
    for (i = 0; i < this.rows - 1; i = i + (1))
    {
      for (j = 0; j < this.cols - 1; j = j + (1))
      {
        k = 0;
        // Bits: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left. A sample below level
        // counts as set, as in extractCrossings, where a sample at level counts as above it.
        m = j + i * this.cols;
        if (this.values[m] < this.level)
          k = k | 1;
        if (this.values[m + 1] < this.level)
          k = k | 2;
        if (this.values[m + this.cols + 1] < this.level)
          k = k | 4;
        if (this.values[m + this.cols] < this.level)
          k = k | 8;
        // Example: only the top-left sample below level gives k = 1, caseTable[1] = 1, and a
        // segment from the top crossing to the left crossing. k = 5 gives 5, that is bits 1 and 4,
        // so two separate segments.
        m = this.caseTable[k];
        if ((m & 1) > 0)
          addSegment(this.cells[j][i], 0, 3);
        if ((m & 2) > 0)
          addSegment(this.cells[j][i], 0, 1);
        if ((m & 4) > 0)
          addSegment(this.cells[j][i], 2, 1);
        if ((m & 8) > 0)
          addSegment(this.cells[j][i], 2, 3);
        if ((m & 0x10) > 0)
          addSegment(this.cells[j][i], 1, 3);
        if ((m & 0x20) > 0)
          addSegment(this.cells[j][i], 0, 2);
      }
    }
  }

  /**
   * Edge indices into crossings: 0 top, 1 right, 2 bottom, 3 left, as filled by extractCrossings.
   * Passing -1 as startIdx adds nothing.
   */
  public final void addSegment(LayerSet cell, int startIdx, int endIdx)
  {
    int sx;
    int sy;
    int ex;
    int ey;
    if (startIdx != -1)
    {
      sx = (int) (cell.crossings[startIdx].x * this.cellWidth);
      sy = (int) (cell.crossings[startIdx].y * this.cellHeight);
      ex = (int) (cell.crossings[endIdx].x * this.cellWidth);
      ey = (int) (cell.crossings[endIdx].y * this.cellHeight);
      // The ends are the shared vertex objects, so a crossing on an edge between two cells ends a
      // segment in each of them. This is how traceContours steps from cell to cell.
      this.segments[this.segmentCount].head = cell.crossings[startIdx];
      this.segments[this.segmentCount].tail = cell.crossings[endIdx];
      this.segmentCount = this.segmentCount + (1);
    }
  }

  public final void extractCrossings()
  {
    int k;
    int j;
    int i;
    Particle node;
    boolean startedAbove;
    // Marks and owners from the last pass are cleared before the hidden sources set them again.
    for (k = 0; k < this.marked.length; k = k + (1))
    {
      this.marked[k] = false;
      this.owners[k] = null;
    }
    // Clears emitters only on vertices of the previous pass, since crossingCount still holds the
    // previous count here.
    for (j = 0; j < this.crossingCount; j = j + (1))
      this.vertices[j].emitter = null;
    node = this.head;
    while (node != null)
    {
      // Visible sources that are not frozen add their falloff at each sample's pixel position. The
      // same order gives index i = x + y * cols.
      if (!node.frozen && node.visible)
      {
        i = 0;
        for (int y = 0; y < this.rows; y = y + (1))
          for (int x = 0; x < this.cols; x = x + (1))
          {
            double[] values = this.values;

            int slot = i;
            i = i + (1);
            values[slot] += node.color.falloffAt(x * this.cellWidth, y * this.cellHeight, node);
          }
      }
      node = node.next;
    }
    node = this.head;
    while (node != null)
    {
      // Only sources that are hidden and not frozen are subtracted. All visible ones were added
      // before, so the order of the two loops does not depend on list order.
      if (node.frozen || node.visible)
      {
        node = node.next;
        continue;
      }
      i = 0;
      for (int y = 0; y < this.rows; y = y + (1))
        for (int x = 0; x < this.cols; x = x + (1))
        {
          // A sample is marked as owned by this source only if it started at or above level + band
          // and falls below level. Example with level 0.5 and band 1.0: 1.7 minus 1.5 gives 0.2
          // and is marked, while a sample that starts at 1.2 is not.
          startedAbove = this.values[i] >= this.level + this.band;
          this.values[i] = this.values[i] - node.color.falloffAt(x * this.cellWidth, y * this.cellHeight, node);
          if (startedAbove && this.values[i] < this.level)
          {
            this.marked[i] = true;
            this.owners[i] = node;
          }
          i = i + (1);
        }
      node = node.next;
    }
    this.crossingCount = 0;
    // Horizontal edges between samples x and x + 1 on rows 1 to rows - 1. Row 0 is handled after
    // the vertical pass.
    for (int y = 1; y < this.rows; y = y + (1))
    {
      for (int x = 0; x < this.cols - 1; x = x + (1))
      {
        i = x + y * this.cols;
        // Exactly one end is below level, so delta1 - base can never be zero in the division
        // below.
        if (((this.values[i] >= this.level && this.values[i + 1] < this.level) || (this.values[i] < this.level && this.values[i + 1] >= this.level)))
        {
          double delta0 = this.values[i] - this.level;
          double delta1 = this.values[i + 1] - this.level;
          double rowPos = y;
          double colPos = x;
          double base = delta0;
          // Linear interpolation of the crossing between the two samples. Example: values 0.2 and
          // 0.8 with level 0.5 give delta0 -0.3 and delta1 0.3, so colPos = x + 0.3 / 0.6 = x +
          // 0.5.
          colPos +=  -base / (delta1 - base);
          this.crossX = colPos;
          this.crossY = rowPos;
          this.vertices[this.crossingCount].x = this.crossX;
          this.vertices[this.crossingCount].y = this.crossY;
          this.vertices[this.crossingCount].u = this.crossX * this.cellWidth;
          this.vertices[this.crossingCount].v = this.crossY * this.cellHeight;
          this.vertices[this.crossingCount].index = this.crossingCount;
          // Looks at the sample and six neighbours, each bounded by isValidIndex. Each later match
          // overwrites the earlier one, so the last marked neighbour in this order becomes the
          // emitter.
          if (this.marked[i])
            this.vertices[this.crossingCount].emitter = this.owners[i];
          if (isValidIndex(i + this.cols) && this.marked[i + this.cols])
            this.vertices[this.crossingCount].emitter = this.owners[i + this.cols];
          if (isValidIndex(i - this.cols) && this.marked[i - this.cols])
            this.vertices[this.crossingCount].emitter = this.owners[i - this.cols];
          if (isValidIndex(i + this.cols - 1) && this.marked[i + this.cols - 1])
            this.vertices[this.crossingCount].emitter = this.owners[i + this.cols - 1];
          if (isValidIndex(i + this.cols + 1) && this.marked[i + this.cols + 1])
            this.vertices[this.crossingCount].emitter = this.owners[i + this.cols + 1];
          if (isValidIndex(i - this.cols - 1) && this.marked[i - this.cols - 1])
            this.vertices[this.crossingCount].emitter = this.owners[i - this.cols - 1];
          if (isValidIndex(i - this.cols + 1) && this.marked[i - this.cols + 1])
            this.vertices[this.crossingCount].emitter = this.owners[i - this.cols + 1];
          // This edge is the top (0) of cell (x, y) and the bottom (2) of cell (x, y - 1), so both
          // cells share one vertex.
          this.cells[x][y].crossings[0] = this.vertices[this.crossingCount];
          this.cells[x][y - 1].crossings[2] = this.vertices[this.crossingCount];
          this.crossingCount = this.crossingCount + (1);
        }
      }
    }
    // Vertical edges between samples i and i + cols in columns 1 to cols - 1. The crossing shifts
    // rowPos rather than colPos.
    for (int x = 1; x < this.cols; x = x + (1))
    {
      for (int y = 0; y < this.rows - 1; y = y + (1))
      {
        i = x + y * this.cols;
        if (((this.values[i] >= this.level && this.values[i + this.cols] < this.level) || (this.values[i] < this.level && this.values[i + this.cols] >= this.level)))
        {
          double delta0 = this.values[i] - this.level;
          double delta1 = this.values[i + this.cols] - this.level;
          double rowPos = y;
          double colPos = x;
          double base = delta0;
          rowPos +=  -base / (delta1 - base);
          this.crossY = rowPos;
          this.crossX = colPos;
          this.vertices[this.crossingCount].x = this.crossX;
          this.vertices[this.crossingCount].y = this.crossY;
          this.vertices[this.crossingCount].u = this.crossX * this.cellWidth;
          this.vertices[this.crossingCount].v = this.crossY * this.cellHeight;
          this.vertices[this.crossingCount].index = this.crossingCount;
          if (this.marked[i])
            this.vertices[this.crossingCount].emitter = this.owners[i];
          if (isValidIndex(i + this.cols) && this.marked[i + this.cols])
            this.vertices[this.crossingCount].emitter = this.owners[i + this.cols];
          if (isValidIndex(i - this.cols) && this.marked[i - this.cols])
            this.vertices[this.crossingCount].emitter = this.owners[i - this.cols];
          if (isValidIndex(i + this.cols - 1) && this.marked[i + this.cols - 1])
            this.vertices[this.crossingCount].emitter = this.owners[i + this.cols - 1];
          if (isValidIndex(i + this.cols + 1) && this.marked[i + this.cols + 1])
            this.vertices[this.crossingCount].emitter = this.owners[i + this.cols + 1];
          if (isValidIndex(i - this.cols - 1) && this.marked[i - this.cols - 1])
            this.vertices[this.crossingCount].emitter = this.owners[i - this.cols - 1];
          if (isValidIndex(i - this.cols + 1) && this.marked[i - this.cols + 1])
            this.vertices[this.crossingCount].emitter = this.owners[i - this.cols + 1];
          // This edge is the left (3) of cell (x, y) and the right (1) of cell (x - 1, y).
          this.cells[x][y].crossings[3] = this.vertices[this.crossingCount];
          this.cells[x - 1][y].crossings[1] = this.vertices[this.crossingCount];
          this.crossingCount = this.crossingCount + (1);
        }
      }
    }
    // Top edges of the first row of cells, which the first loop skipped because it starts at row
    // 1.
    int line = 0;
    for (int x = 0; x < this.cols - 1; x = x + (1))
    {
      i = x + line * this.cols;
      if (((this.values[i] >= this.level && this.values[i + 1] < this.level) || (this.values[i] < this.level && this.values[i + 1] >= this.level)))
      {
        double delta0 = this.values[i] - this.level;
        double delta1 = this.values[i + 1] - this.level;
        double rowPos = line;
        double colPos = x;
        double base = delta0;
        colPos +=  -base / (delta1 - base);
        this.crossX = colPos;
        this.crossY = rowPos;
        this.vertices[this.crossingCount].x = this.crossX;
        this.vertices[this.crossingCount].y = this.crossY;
        this.vertices[this.crossingCount].u = this.crossX * this.cellWidth;
        this.vertices[this.crossingCount].v = this.crossY * this.cellHeight;
        this.vertices[this.crossingCount].index = this.crossingCount;
        if (this.marked[i])
          this.vertices[this.crossingCount].emitter = this.owners[i];
        if (isValidIndex(i + this.cols) && this.marked[i + this.cols])
          this.vertices[this.crossingCount].emitter = this.owners[i + this.cols];
        if (isValidIndex(i - this.cols) && this.marked[i - this.cols])
          this.vertices[this.crossingCount].emitter = this.owners[i - this.cols];
        if (isValidIndex(i + this.cols - 1) && this.marked[i + this.cols - 1])
          this.vertices[this.crossingCount].emitter = this.owners[i + this.cols - 1];
        if (isValidIndex(i + this.cols + 1) && this.marked[i + this.cols + 1])
          this.vertices[this.crossingCount].emitter = this.owners[i + this.cols + 1];
        if (isValidIndex(i - this.cols - 1) && this.marked[i - this.cols - 1])
          this.vertices[this.crossingCount].emitter = this.owners[i - this.cols - 1];
        if (isValidIndex(i - this.cols + 1) && this.marked[i - this.cols + 1])
          this.vertices[this.crossingCount].emitter = this.owners[i - this.cols + 1];
        this.cells[x][line].crossings[0] = this.vertices[this.crossingCount];
        // The bottom edge is taken from the top edge of the cell below, which the first loop
        // filled for row 1.
        this.cells[x][line].crossings[2] = this.cells[x][line + 1].crossings[0];
        this.crossingCount = this.crossingCount + (1);
      }
    }
    // Column 0 is handled here. The right edge copies whatever left edge column 1 already holds.
    line = 0;
    for (int y = 0; y < this.rows - 1; y = y + (1))
    {
      i = line + y * this.cols;
      if (((this.values[i] >= this.level && this.values[i + this.cols] < this.level) || (this.values[i] < this.level && this.values[i + this.cols] >= this.level)))
      {
        double delta0 = this.values[i] - this.level;
        double delta1 = this.values[i + this.cols] - this.level;
        double rowPos = y;
        double colPos = line;
        double base = delta0;
        rowPos +=  -base / (delta1 - base);
        this.crossY = rowPos;
        this.crossX = colPos;
        this.vertices[this.crossingCount].x = this.crossX;
        this.vertices[this.crossingCount].y = this.crossY;
        this.vertices[this.crossingCount].u = this.crossX * this.cellWidth;
        this.vertices[this.crossingCount].v = this.crossY * this.cellHeight;
        this.vertices[this.crossingCount].index = this.crossingCount;
        if (this.marked[i])
          this.vertices[this.crossingCount].emitter = this.owners[i];
        if (isValidIndex(i + this.cols) && this.marked[i + this.cols])
          this.vertices[this.crossingCount].emitter = this.owners[i + this.cols];
        if (isValidIndex(i - this.cols) && this.marked[i - this.cols])
          this.vertices[this.crossingCount].emitter = this.owners[i - this.cols];
        if (isValidIndex(i + this.cols - 1) && this.marked[i + this.cols - 1])
          this.vertices[this.crossingCount].emitter = this.owners[i + this.cols - 1];
        if (isValidIndex(i + this.cols + 1) && this.marked[i + this.cols + 1])
          this.vertices[this.crossingCount].emitter = this.owners[i + this.cols + 1];
        if (isValidIndex(i - this.cols - 1) && this.marked[i - this.cols - 1])
          this.vertices[this.crossingCount].emitter = this.owners[i - this.cols - 1];
        if (isValidIndex(i - this.cols + 1) && this.marked[i - this.cols + 1])
          this.vertices[this.crossingCount].emitter = this.owners[i - this.cols + 1];
        this.cells[line][y].crossings[3] = this.vertices[this.crossingCount];
        this.cells[line][y].crossings[1] = this.cells[line + 1][y].crossings[3];
        this.crossingCount = this.crossingCount + (1);
      }
    }
    // New vertices start unlinked, matching the next == null test in findUnlinked.
    for (int idx = 0; idx < this.crossingCount; idx = idx + (1))
      this.vertices[idx].next = null;
  }

  /**
   * True for 0 to cellCount - 1, the same range as values, marked and owners, so the neighbour
   * checks stay in bounds.
   */
  public final boolean isValidIndex(int x)
  {
    if (x >= 0 && x < this.cellCount)
      return true;
    return false;
  }

  /*--- fields -----------------------------------------------*/
  public Particle head;
  /**
   * tail makes addSource constant time. It is null only while the list is empty.
   */
  public Particle tail;

  /**
   * The threshold the contours follow. Samples below it count as inside in classifyCells.
   */
  public double    level   = 0.5;
  /**
   * How far at or above level a sample must start before a hidden source that pulls it below level
   * marks it as its own.
   */
  public double    band    = 1.0;

  /**
   * Counts of sample columns and rows. The number of cells is one less in each direction.
   */
  public int    cols;
  public int    rows;
  public int    cellCount;
  /**
   * Pixel spacing between samples, used to turn grid coordinates into u and v and to place
   * falloffAt samples.
   */
  public int    cellWidth;
  public int    cellHeight;

  /**
   * The scalar field, row-major, holding the visible sum minus the hidden sum after
   * extractCrossings.
   */
  public double    values[];
  /**
   * Per sample, set when a hidden source carried it across level. owners holds that source, and
   * the last one to do so wins.
   */
  public boolean   marked[];
  public Particle owners[];

  public int    caseTable[];

  /**
   * Equals the length of the source list and sizes weights.
   */
  public int    sourceCount;
  public LayerSet cells[][];
  /**
   * The most recent interpolated crossing in grid units, overwritten for each crossing.
   */
  public double    crossX;
  public double    crossY;

  /**
   * Scratch space for computeGradients, one entry per source in list order.
   */
  public double    weights[];
  /**
   * Number of valid entries at the front of vertices. Entries past it keep data from earlier
   * passes.
   */
  public int    crossingCount;

  public PointNode vertices[];
  /**
   * Number of valid entries at the front of segments, reset by classifyCells.
   */
  public int  segmentCount;
  public Edge segments[];

  /**
   * Set by traceContours and read by computeGradients as the range of contour numbers.
   */
  public int  contourCount;
}
