-- Schema of the domprodtest database (and of master, which has the same tables).
-- Load it with: mariadb -uroot domprodtest < src/main/resources/domprodtest.sql

-- Laboratories, technicians, products and assemblies
CREATE TABLE Laboratory (lab_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL, abbreviation CHAR(1) NOT NULL, `offset` INT NOT NULL, `range` INT NOT NULL);
CREATE TABLE LabMachine (lab_id INT NOT NULL, machine VARCHAR(128) NOT NULL);
CREATE TABLE Technician (tech_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL, lab_id INT NOT NULL);
CREATE TABLE ProductType (prodtype_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL, keyname VARCHAR(32) NOT NULL);
INSERT INTO ProductType (prodtype_id, name, keyname) VALUES (1, 'DOM', 'Dom'), (2, 'Main board', 'Main');
CREATE TABLE Product (prod_id INT NOT NULL PRIMARY KEY, prodtype_id INT NOT NULL, lab_id INT NOT NULL, hardware_serial VARCHAR(32), tag_serial VARCHAR(32));
CREATE TABLE ProductName (prod_id INT NOT NULL, name VARCHAR(64) NOT NULL, explanation VARCHAR(255), theme VARCHAR(64));
CREATE TABLE Assembly (assem_id INT NOT NULL PRIMARY KEY, prod_id INT NOT NULL, tech_id INT NOT NULL, datetime DATETIME NOT NULL, comments TEXT);
CREATE TABLE AssemblyProduct (assem_id INT NOT NULL, prod_id INT NOT NULL, PRIMARY KEY (assem_id, prod_id));
CREATE TABLE BenchMachineJig (bmj_id INT NOT NULL PRIMARY KEY, prodtype_id INT NOT NULL, lab_id INT NOT NULL, name VARCHAR(64) NOT NULL);

-- FAT tables (FAT2DPT); lc_mode: no_neighbor, both_neighbors, no_bottom_neighbor or no_top_neighbor
CREATE TABLE FAT_Connection (fat_connection_id INT NOT NULL PRIMARY KEY, lab_id INT NOT NULL, domhub VARCHAR(32) NOT NULL, dor INT NOT NULL, wire INT NOT NULL, wire_position CHAR(1) NOT NULL);
CREATE TABLE FAT_DOM_Configuration (fat_config_id INT NOT NULL PRIMARY KEY, prod_id INT NOT NULL, fat_connection_id INT NOT NULL, lc_mode VARCHAR(32) NOT NULL, max_hv INT NOT NULL, date DATETIME NOT NULL);

-- Synchronised tables: FreeformSQL, lookups, Info, STF, DOMCal

-- statements which Sync runs once on each database (see FreeformSQL)
CREATE TABLE FreeformSQL (freeform_id INT NOT NULL PRIMARY KEY, sql_text TEXT NOT NULL);
CREATE TABLE Parameters (Section VARCHAR(32) NOT NULL, Tag VARCHAR(32) NOT NULL, ValueShort VARCHAR(32), Value VARCHAR(255) NOT NULL);
CREATE TABLE InfoType (infotype_id INT NOT NULL PRIMARY KEY, keyname VARCHAR(32) NOT NULL, name VARCHAR(64), type VARCHAR(16), ordinal_number INT NOT NULL);
CREATE TABLE Info (info_id INT NOT NULL PRIMARY KEY, prod_id INT NOT NULL, infotype_id INT NOT NULL);
CREATE TABLE InfoBmj (info_id INT NOT NULL, bmj_id INT NOT NULL);
CREATE TABLE InfoComment (info_id INT NOT NULL, comment VARCHAR(255) NOT NULL);
CREATE TABLE STFTestType (stf_testtype_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL);
CREATE TABLE STFTest (stf_test_id INT NOT NULL PRIMARY KEY, stf_testtype_id INT NOT NULL, version VARCHAR(16) NOT NULL, description VARCHAR(255));
CREATE TABLE STFDependency (stf_dep_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL);
CREATE TABLE STFTestDependency (stf_test_id INT NOT NULL, stf_dep_id INT NOT NULL);
CREATE TABLE STFParameterType (stf_paramtype_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL);
CREATE TABLE STFParameter (stf_param_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL, description VARCHAR(255), stf_paramtype_id INT NOT NULL, is_output TINYINT NOT NULL, default_value VARCHAR(64), min_value VARCHAR(64), max_value VARCHAR(64));
CREATE TABLE STFTestParameter (stf_test_id INT NOT NULL, stf_param_id INT NOT NULL);
CREATE TABLE DOMCal_DiscrimType (dc_discrim_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL);
CREATE TABLE DOMCal_Model (dc_model_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL);
CREATE TABLE DOMCal_Param (dc_param_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL);
CREATE TABLE DOMCalibration (domcal_id INT NOT NULL PRIMARY KEY, prod_id INT NOT NULL, date DATE NOT NULL, time TIME NOT NULL, temperature DOUBLE NOT NULL, major_version INT NOT NULL, minor_version INT NOT NULL, patch_version INT NOT NULL);
CREATE TABLE DOMCal_ADC (domcal_id INT NOT NULL, channel INT NOT NULL, value INT NOT NULL);
CREATE TABLE DOMCal_AmpGain (domcal_id INT NOT NULL, channel INT NOT NULL, gain DOUBLE NOT NULL, error DOUBLE NOT NULL);
CREATE TABLE DOMCal_ATWD (domcal_id INT NOT NULL, channel INT NOT NULL, bin INT NOT NULL, dc_model_id INT NOT NULL, fit_regression DOUBLE NOT NULL);
CREATE TABLE DOMCal_ATWDParam (domcal_id INT NOT NULL, channel INT NOT NULL, bin INT NOT NULL, dc_param_id INT NOT NULL, value DOUBLE NOT NULL);
CREATE TABLE DOMCal_ATWDFreq (domcal_id INT NOT NULL, chip INT NOT NULL, dc_model_id INT NOT NULL, fit_regression DOUBLE NOT NULL);
CREATE TABLE DOMCal_ATWDFreqParam (domcal_id INT NOT NULL, chip INT NOT NULL, dc_param_id INT NOT NULL, value DOUBLE NOT NULL);
CREATE TABLE DOMCal_Baseline (domcal_id INT NOT NULL, voltage INT NOT NULL, atwd0_chan0 DOUBLE NOT NULL, atwd0_chan1 DOUBLE NOT NULL, atwd0_chan2 DOUBLE NOT NULL, atwd1_chan0 DOUBLE NOT NULL, atwd1_chan1 DOUBLE NOT NULL, atwd1_chan2 DOUBLE NOT NULL);
CREATE TABLE DOMCal_ChargeMain (domcal_id INT NOT NULL, dc_histo_num INT NOT NULL, voltage INT NOT NULL, convergent TINYINT NOT NULL, pv DOUBLE NOT NULL, noise_rate DOUBLE NOT NULL, is_filled TINYINT NOT NULL);
CREATE TABLE DOMCal_ChargeData (domcal_id INT NOT NULL, dc_histo_num INT NOT NULL, bin INT NOT NULL, charge DOUBLE NOT NULL, count DOUBLE NOT NULL);
CREATE TABLE DOMCal_ChargeParam (domcal_id INT NOT NULL, dc_histo_num INT NOT NULL, dc_param_id INT NOT NULL, value DOUBLE NOT NULL);
CREATE TABLE DOMCal_DAC (domcal_id INT NOT NULL, channel INT NOT NULL, value INT NOT NULL);
CREATE TABLE DOMCal_Discriminator (domcal_id INT NOT NULL, dc_discrim_id INT NOT NULL, dc_model_id INT NOT NULL, slope DOUBLE NOT NULL, intercept DOUBLE NOT NULL, regression DOUBLE NOT NULL);
CREATE TABLE DOMCal_FADC (domcal_id INT NOT NULL, slope DOUBLE NOT NULL, intercept DOUBLE NOT NULL, regression DOUBLE NOT NULL, gain DOUBLE NOT NULL, gain_error DOUBLE NOT NULL, delta_t DOUBLE NOT NULL, delta_t_error DOUBLE NOT NULL);
CREATE TABLE DOMCal_HvGain (domcal_id INT NOT NULL, slope DOUBLE NOT NULL, intercept DOUBLE NOT NULL, regression DOUBLE NOT NULL);
CREATE TABLE DOMCal_PmtTransit (domcal_id INT NOT NULL, dc_model_id INT NOT NULL, num_points INT NOT NULL, slope DOUBLE NOT NULL, intercept DOUBLE NOT NULL, regression DOUBLE NOT NULL);
CREATE TABLE DOMCal_Pulser (domcal_id INT NOT NULL, dc_model_id INT NOT NULL, fit_regression DOUBLE NOT NULL);
CREATE TABLE DOMCal_PulserParam (domcal_id INT NOT NULL, dc_param_id INT NOT NULL, value DOUBLE NOT NULL);
